import org.junit.BeforeClass;

/** Tests that play the level: the class pays and enters the game once. */
public abstract class InGameTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        enterGame();
    }
}
