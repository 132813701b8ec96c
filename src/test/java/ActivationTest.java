import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ActivationTest extends GameHarness {
    @Test
    public void anUnpaidOrderEndsOnTheErrorScreenAndExitEndsTheGame() throws Exception {
        launch(true);
        press("SOFT1");
        waitFor("the error screen", 10000, () -> ActivationData.operationState == 2);
        // An unpaid order shows error number 1100 and leaves the saved byte at 0.
        assertEquals(1100, ActivationData.index);
        assertEquals("not activated", 0, ActivationData.recordData[0]);
        press("SOFT2");
        waitFor("the end of the game", 5000, () -> !GameCanvas.running);
        // Exit ends the game before it ever reaches a game frame.
        assertFalse("no game reached", Game.frameCounter > 0);
    }
}
