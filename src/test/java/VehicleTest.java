import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VehicleTest extends InGameTest {
    @Test
    public void theCarIsEnteredDrivenAndLeft() throws Exception {
        restartLevel();
        Mount car = (Mount) Entity.byId[13];
        placeHero(300, 490, 0);
        press("POUND");
        waitFor("the driver's seat", 3000, () -> Hero.instance.state == 8 && Hero.instance.mount == car);
        int startY = car.pos[1];
        hold("RIGHT", 4);
        waitFrames(5);
        assertTrue("driven forward", car.pos[1] < startY);
        assertTrue("steered", car.vars[1] > 270);
        assertEquals(car.pos[0], Hero.instance.pos[0]);
        assertEquals(car.pos[1], Hero.instance.pos[1]);
        press("SELECT");
        waitFor("the way out", 3000, () -> Hero.instance.mount == null);
        assertFalse("the car is gone", car.active);
        assertEquals(0, Hero.instance.state);
        assertTrue(Hero.instance.isFree(Hero.instance.pos, 0, 0));
        int[] pos = { Hero.instance.pos[0], Hero.instance.pos[1] };
        hold("RIGHT", 3);
        assertTrue("on foot again", Hero.instance.pos[0] > pos[0]);
    }

    @Test
    public void theTurretVehicleIsEnteredDrivenAndLeft() throws Exception {
        restartLevel();
        Mount tank = (Mount) Entity.byId[14];
        placeHero(420, 490, 0);
        press("POUND");
        waitFor("the seat", 3000, () -> Hero.instance.state == 13 && Hero.instance.mount == tank);
        int startX = tank.pos[0];
        hold("LEFT", 5);
        assertTrue("driven left", tank.pos[0] < startX);
        assertEquals(tank.pos[0], Hero.instance.pos[0]);
        waitFor("a stop", 3000, () -> tank.state == 6);
        press("0");
        waitFor("the way out", 3000, () -> Hero.instance.state == 0);
        assertNull(Hero.instance.mount);
        assertTrue("beside the vehicle", !Entity.overlaps(tank.getHitBox(), Hero.instance.getHitBox()));
        assertTrue(Hero.instance.isFree(Hero.instance.pos, 0, 0));
    }
}
