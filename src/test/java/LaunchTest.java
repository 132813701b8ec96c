import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends GameHarness {
    @Test
    public void theSplashLeadsToTheGameCanvasWithItsKeyTableDecoded() throws Exception {
        launch(true);
        assertEquals(Hero.integrityKeyA, SplashCanvas.keyTable[18]);
        assertEquals(Hero.integrityKeyB, SplashCanvas.keyTable[19]);
        assertEquals("the activation offer", 0, ActivationData.operationState);
    }
}
