import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ActivationPaidTest extends GameHarness {
    @Test
    public void aPaidOrderIsChargedSavedAndOpensTheGame() throws Exception {
        launch(true);
        order.OrderServer.markPaid("10668800");
        press("SOFT1");
        waitFor("the charged screen", 10000, () -> ActivationData.operationState == 3);
        // Record 1 of the "HTTP" store holds the activation byte.
        RecordStore store = RecordStore.openRecordStore("HTTP", false);
        assertEquals(2, store.getRecord(1)[0]);
        store.closeRecordStore();
        // Empties the cached copy so loadData has to read the saved 2 back from the store.
        ActivationData.recordData = new byte[1];
        ActivationData.loadData();
        assertEquals(2, ActivationData.recordData[0]);
        press("SOFT1");
        waitFor("the level", 20000, () -> Hero.instance != null && Game.frameCounter > 2);
    }
}
