import org.junit.Test;

public class ActivationOfflineTest extends GameHarness {
    @Test
    public void withTheServiceDownConnectEndsOnTheErrorScreen() throws Exception {
        // No order service is started, so Connect can only fail into state 2.
        launch(false);
        press("SOFT1");
        waitFor("the error screen", 15000, () -> ActivationData.operationState == 2);
    }
}
