import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameHarness {
    private static void waitMillis(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        waitFor(millis + " ms", millis + 1000, () -> System.currentTimeMillis() >= until);
    }

    @Test
    public void aPauseHoldsTheFramesAndTheResumeMovesThemOn() throws Exception {
        enterGame();
        Hero hero = Hero.instance;
        MIDletBridge.getMIDletAccess(GloftBIAH.instance).pauseApp();
        waitMillis(200);
        int frame = Game.frameCounter;
        waitMillis(500);
        assertEquals("held still", frame, Game.frameCounter);
        MIDletBridge.getMIDletAccess(GloftBIAH.instance).startApp();
        waitFrames(5);
        assertEquals("the same game", hero, Hero.instance);
    }
}
