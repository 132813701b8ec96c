import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameHarness {
    @Test
    public void aPauseHoldsTheFramesAndTheResumeMovesThemOn() throws Exception {
        enterGame();
        Hero hero = Hero.instance;
        MIDletBridge.getMIDletAccess(GloftBIAH.instance).pauseApp();
        waitFrames(0);
        int frame = Game.frameCounter;
        long until = System.currentTimeMillis() + 500;
        waitFor("half a second", 3000, () -> System.currentTimeMillis() >= until);
        assertEquals("held still", frame, Game.frameCounter);
        MIDletBridge.getMIDletAccess(GloftBIAH.instance).startApp();
        waitFrames(5);
        assertEquals("the same game", hero, Hero.instance);
    }
}
