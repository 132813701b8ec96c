import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TriggerTest extends InGameTest {
    @Test
    public void fireInThePlantingAreaPlacesAChargeThatDestroysItsTarget() throws Exception {
        restartLevel();
        Entity target = Entity.byId[2];
        placeHero(380, 190, 0);
        press("SELECT");
        waitFor("the planting", 3000, () -> Hero.instance.state == 10);
        waitFor("the charge", 8000, () -> Hero.instance.spawned != null && Hero.instance.spawned.active);
        assertEquals(target.pos[0], Hero.instance.spawned.pos[0]);
        waitFor("the blast", 5000, () -> target.health <= 0);
        assertTrue(!Hero.instance.spawned.active);
    }

    @Test
    public void onlyThePromptedKeyClearsThePrompt() throws Exception {
        restartLevel();
        Entity prompt = Entity.byId[5];
        placeHero(100, 240, 0);
        waitFrames(3);
        press("1");
        press("UP");
        waitFrames(3);
        assertTrue(prompt.active);
        assertEquals(240, Hero.instance.pos[1] / 256);
        press("3");
        waitFor("the prompt to clear", 2000, () -> !prompt.active);
    }

    @Test
    public void theSkillKeyInTimeMovesTheHeroAndAMissDoesNot() throws Exception {
        restartLevel();
        placeHero(160, 240, 0);
        waitFrames(2);
        press("SELECT");
        waitFor("the skill's move", 3000, () -> Hero.instance.state == 0 && Hero.instance.pos[1] / 256 == 320);
        assertEquals(160, Hero.instance.pos[0] / 256);
        restartLevel();
        placeHero(160, 240, 0);
        waitFrames(25);
        press("SELECT");
        waitFrames(10);
        assertEquals(240, Hero.instance.pos[1] / 256);
    }

    @Test
    public void theTimerCountsDownAndTheLevelStartsAgainAtZero() throws Exception {
        restartLevel();
        Hero hero = Hero.instance;
        placeHero(100, 320, 0);
        waitFor("the timer", 2000, () -> Game.timerText != null && Game.timerText.length() > 0);
        String first = Game.timerText;
        waitFrames(25);
        assertTrue(first + " then " + Game.timerText, Game.timerText.compareTo(first) < 0);
        waitFor("the level to start again", 8000, () -> Hero.instance != hero);
    }
}
