import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest extends InGameTest {
    @Test
    public void theSequenceForBitTwoTogglesTheHerosImmunity() throws Exception {
        restartLevel();
        // LEFT followed quickly by SELECT is the sequence. Entering it again turns bit 2 back off.
        press("LEFT");
        press("SELECT");
        assertEquals(2, Game.cheatFlags & 2);
        placeHero(100, 140, 0);
        waitFrames(60);
        assertEquals("no damage", 100, Hero.instance.health);
        press("LEFT");
        press("SELECT");
        assertEquals(0, Game.cheatFlags & 2);
        placeHero(100, 140, 0);
        waitFor("a hit", 5000, () -> Hero.instance.health < 100);
    }
}
