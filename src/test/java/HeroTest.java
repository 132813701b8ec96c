import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroTest extends InGameTest {
    @Test
    public void theKeysMoveTheHeroAndAWallStopsIt() throws Exception {
        restartLevel();
        placeHero(200, 500, 2);
        hold("RIGHT", 5);
        // Positions are in 8.8 fixed point, so dividing by 256 gives pixels.
        assertTrue(Hero.instance.pos[0] / 256 > 220);
        placeHero(40, 500, 6);
        hold("4", 10);
        int x = Hero.instance.pos[0] / 256;
        // From x 40, the wall stops the hero between 29 and 39.
        assertTrue("stopped by the wall at " + x, x >= 29 && x < 40);
    }

    @Test
    public void fireHitsTheSoldierInFrontAndAnEmptyClipReloads() throws Exception {
        restartLevel();
        // byId[1] is the level's soldier.
        Entity soldier = Entity.byId[1];
        placeHero(100, 150, 0);
        press("SELECT");
        waitFor("the shot to hit", 3000, () -> soldier.health < 30);
        // Five more shots empty the clip, whose full size is 6 (mainSlot[1]).
        for (int shot = 1; shot < 6; shot++) {
            waitFor("the gun to be ready", 3000, () -> Entity.canFire(Hero.instance.mainSlot));
            press("SELECT");
        }
        // The reload shows as state 5 or as the message texts[110].
        waitFor("the reload", 3000, () -> Hero.instance.state == 5 || Game.texts[110].equals(Hero.message));
        assertEquals(Game.texts[110], Hero.message);
        waitFor("a full clip", 5000, () -> Hero.instance.mainSlot[1] == 6);
    }

    @Test
    public void aGrenadeHurtsTheSoldierWhereItLands() throws Exception {
        restartLevel();
        Entity soldier = Entity.byId[1];
        placeHero(100, 190, 0);
        press("0");
        waitFor("the blast", 3000, () -> soldier.health <= 0);
        // One grenade is used from altSlot[2].
        assertEquals(4, Hero.instance.altSlot[2]);
    }

    @Test
    public void aCarriedObjectIsThrownAtItsTarget() throws Exception {
        restartLevel();
        Entity soldier = Entity.byId[1];
        placeHero(100, 195, 0);
        press("POUND");
        waitFor("the throw", 3000, () -> soldier.health <= 0);
        // The thrown object, byId[12], is no longer active.
        assertTrue(!Entity.byId[12].active);
    }

    @Test
    public void theSoldiersFireHurtsAndDeathStartsTheLevelAgain() throws Exception {
        restartLevel();
        Hero hero = Hero.instance;
        placeHero(100, 140, 0);
        waitFor("a hit", 5000, () -> hero.health < 100);
        waitFor("the hit to flash", 3000, () -> hero.state == 3 && hero.invulnTimer > 0);
        // Health 1 makes the next hit fatal. A restart creates a new Hero instance.
        atFrame(() -> hero.health = 1);
        waitFor("the level to start again", 10000, () -> Hero.instance != hero);
        assertEquals(100, Hero.instance.health);
    }

    @Test
    public void anIdleHeroSaysALine() throws Exception {
        restartLevel();
        placeHero(200, 500, 0);
        waitFor("a line", 20000, () -> Hero.message != null);
        assertNotNull(Hero.message);
        // The idle line must differ from the reload message.
        assertNotSame(Game.texts[110], Hero.message);
    }

    @Test
    public void aLowWallIsVaultedAndALedgeJumped() throws Exception {
        restartLevel();
        placeHero(110, 500, 0);
        // State 21 is the vault, 22 the jump and 0 standing. A smaller y is further up.
        holdUntil("UP", "the vault", () -> Hero.instance.state == 21);
        waitFor("the landing", 2000, () -> Hero.instance.state == 0);
        assertTrue("over the wall", Hero.instance.pos[1] / 256 < 460);
        placeHero(230, 530, 0);
        holdUntil("UP", "the jump", () -> Hero.instance.state == 22);
        waitFor("the landing", 2000, () -> Hero.instance.state == 0);
        assertTrue("a jump ahead", Hero.instance.pos[1] / 256 <= 470);
    }

    @Test
    public void aHoleDropsTheHeroWhoClimbsOutWithFireOrElseDies() throws Exception {
        restartLevel();
        placeHero(350, 525, 4);
        // State 20 is the fall. Firing once the frame reaches 2 climbs out; without it the level
        // starts again.
        holdUntil("DOWN", "the fall", () -> Hero.instance.state == 20);
        waitFor("a grip", 3000, () -> Hero.instance.frame >= 2);
        press("SELECT");
        waitFor("the climb", 3000, () -> Hero.instance.state == 0);
        assertTrue("out of the hole", !Hero.instance.isFalling());
        Hero hero = Hero.instance;
        placeHero(350, 525, 4);
        holdUntil("DOWN", "the fall", () -> hero.state == 20);
        waitFor("the level to start again", 5000, () -> Hero.instance != hero);
    }

    @Test
    public void aSoldierCloseInFrontIsStruckDownByHand() throws Exception {
        restartLevel();
        placeHero(100, 95, 0);
        press("SELECT");
        waitFor("the strike", 2000, () -> Entity.byId[1].health <= 0);
        // mainSlot[2] stays at 30, so the strike fired nothing.
        assertEquals("no shot fired", 30, Hero.instance.mainSlot[2]);
    }

    @Test
    public void withoutAmmunitionABoxIsDroppedThatRefillsTheGun() throws Exception {
        restartLevel();
        placeHero(200, 500, 0);
        // Empties both the clip and the reserve; the box refills them to 6 and 30.
        atFrame(() -> Hero.instance.mainSlot[1] = Hero.instance.mainSlot[2] = 0);
        holdUntil("UP", "the box to be taken", () -> Hero.instance.mainSlot[2] == 30);
        assertEquals(6, Hero.instance.mainSlot[1]);
    }
}
