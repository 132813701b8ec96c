import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest extends InGameTest {
    @Test
    public void theLevelPutsTheHeroAtItsStartBesideOneOfEachKind() throws Exception {
        restartLevel();
        assertEquals(110, Hero.instance.pos[0] / 256);
        assertEquals(530, Hero.instance.pos[1] / 256);
        int areas = 0;
        boolean soldier = false, large = false, carried = false, car = false, turret = false;
        for (int id = 1; Entity.byId[id] != null; id++) {
            Entity e = Entity.byId[id];
            soldier |= e.typeId == 10 && e.isHostile();
            large |= e.typeId == 100 && Entity.isLarge(id);
            carried |= e.typeId == 47 && e == Entity.pickups[0];
            car |= e instanceof Mount && e.typeId == 50;
            turret |= e instanceof Mount && e.typeId == 51;
            if (e.typeId == 30) {
                areas |= 1 << e.params[0];
            }
        }
        assertTrue(soldier && large && carried && car && turret);
        assertEquals("an area for each action 1 to 9", 0x3FE, areas);
    }

    @Test
    public void aMessageWiderThanTheStripIsWrapped() throws Exception {
        waitFor("the hero to be free to speak", 10000, () -> Hero.message == null && Game.frameCounter > 110);
        atFrame(() -> Hero.showMessage(Game.texts[72] + Game.texts[73] + Game.texts[74], 100));
        assertTrue(Hero.message, Hero.message.indexOf('\n') > 0);
        assertEquals(Game.texts[72] + Game.texts[73] + Game.texts[74], Hero.message.replace("\n", ""));
        assertEquals("line breaks become spaces when asked", "a b", TextWrapper.wrapText("a\nb", Game.font, 101, true));
    }

    @Test
    public void theTextTableGivesItsEntriesAndEmptyTextElsewhere() {
        assertEquals("\u6362\u5f39\u5939\uff01", StringTable.getString(0, 110));
        assertEquals("", StringTable.getString(0, 0));
        assertEquals("", StringTable.getString(0, -1));
        assertEquals("", StringTable.getString(0, 111));
    }
}
