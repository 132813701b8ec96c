import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import order.OrderServer;

/** Starts the game in MicroEmulator inside the test's JVM and works it with the phone's keys. */
public abstract class GameHarness {
    static OrderServer orderServer;

    interface Condition {
        boolean holds();
    }

    static void launch(boolean withOrderService) throws Exception {
        if (withOrderService) {
            // Starts a local order service on port 8090; launch(false) leaves it out so the order
            // cannot go through.
            orderServer = new OrderServer(8090);
        }
        // With "--rms memory" the record stores live only in memory, so nothing is written to
        // disk.
        org.microemu.app.Main.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "GloftBIAH", "--propertiesjad", "GloftBIAH.jad" });
        waitFor("the game's canvas", 30000, () -> GloftBIAH.instance != null && canvas() != null);
    }

    // pays, goes through the activation screens and waits for the level
    static void enterGame() throws Exception {
        launch(true);
        OrderServer.markPaid("10668800");
        press("SOFT1");
        waitFor("the charged screen", 10000, () -> ActivationData.operationState == 3);
        press("SOFT1");
        waitFor("the level", 20000, () -> Hero.instance != null && Game.frameCounter > 2);
    }

    static GameCanvas canvas() {
        Object current = Display.getDisplay(GloftBIAH.instance).getCurrent();
        return current instanceof GameCanvas ? (GameCanvas) current : null;
    }

    static void waitFor(String what, long millis, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // The test fails once the time is up, instead of waiting forever.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitFrames(int frames) throws InterruptedException {
        int until = Game.frameCounter + frames;
        // Allows 200 ms per frame plus 5 seconds.
        waitFor(frames + " frames", frames * 200L + 5000, () -> Game.frameCounter >= until);
    }

    private static J2SEButton button(String name) {
        Vector buttons = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            J2SEButton b = (J2SEButton) buttons.get(i);
            if (b.getName().equals(name)) {
                return b;
            }
        }
        throw new IllegalArgumentException(name);
    }

    // holds a phone key down until done holds, as a thumb would
    static void holdUntil(String name, String what, Condition done) throws InterruptedException {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = button(name);
        long before = Game.lastKeyTime;
        input.buttonPressed(b, '\0');
        // Waits until keyPressed has run and a frame has consumed the pressed bits, so the key is
        // never released before the game has seen it.
        waitFor("a frame to read " + name, 5000, () -> Game.lastKeyTime != before && GameCanvas.pressedKeys == 0);
        waitFor(what, 5000, done);
        input.buttonReleased(b, '\0');
        // heldKeys also stays set if the press ended the game, which is why a stopped loop is
        // accepted here too.
        waitFor("the release of " + name, 5000, () -> GameCanvas.heldKeys == 0 || !GameCanvas.running);
    }

    static void hold(String name, int frames) throws InterruptedException {
        int until = Game.frameCounter + frames;
        holdUntil(name, frames + " frames", () -> Game.frameCounter >= until);
    }

    static void press(String name) throws InterruptedException {
        holdUntil(name, "the press", () -> true);
    }

    // changes the game's state between two frames
    static void atFrame(Runnable change) {
        // Takes the same lock as the frame update, so the change never lands in the middle of a
        // frame.
        synchronized (canvas()) {
            change.run();
        }
    }

    static void restartLevel() throws InterruptedException {
        atFrame(() -> Game.loadLevel());
        waitFrames(2);
    }

    // puts the hero on a spot of the level, in pixels, facing heading
    static void placeHero(int x, int y, int heading) throws InterruptedException {
        atFrame(() -> {
            // Converts pixels to 8.8 fixed point.
            Hero.instance.pos[0] = x << 8;
            Hero.instance.pos[1] = y << 8;
            Hero.instance.heading = (byte) heading;
            Hero.instance.resetToIdle();
        });
        // Waits one frame so the new position has taken effect.
        waitFrames(1);
    }
}
