import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActivationFreeTest extends GameHarness {
    @Test
    public void theFreePriceCodeCostsNothingAndIsActivatedFree() throws Exception {
        launch(true);
        assertEquals("8\u5143\u3002", ActivationData.appendPrice(new StringBuffer()).toString());
        // This price code is priced 0, and a paid order with it ends on screen 4 with the saved
        // byte set to 1 instead of 2.
        ActivationData.priceCode = "110221068000";
        assertEquals("0\u5143\u3002", ActivationData.appendPrice(new StringBuffer()).toString());
        ActivationData.priceCode = "other";
        assertEquals("10\u5143\u3002", ActivationData.appendPrice(new StringBuffer()).toString());
        ActivationData.priceCode = "110221068000";
        order.OrderServer.markPaid("10668800");
        press("SOFT1");
        waitFor("the activated-free screen", 10000, () -> ActivationData.operationState == 4);
        assertEquals(1, ActivationData.recordData[0]);
        press("SOFT1");
        waitFor("the level", 20000, () -> Hero.instance != null && Game.frameCounter > 2);
    }
}
