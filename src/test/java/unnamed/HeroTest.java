package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class HeroTest {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void heWalksBothWaysTurnsAndStops() {
        assertEquals(0, hero.state);
        keys(RIGHT, 4);
        assertEquals(1, hero.state);
        int x = x();
        keys(RIGHT, 10);
        assertEquals(2, hero.state);
        assertTrue(x() > x + 10);
        keys(0, 8);
        assertEquals(0, hero.state);
        x = x();
        keys(LEFT, 1);
        // The first LEFT tick while facing right must start the turn animation.
        assertEquals(AnimTable.anims[0][2], hero.animId);
        keys(LEFT, 8);
        assertEquals(-1, hero.facing());
        keys(LEFT, 8);
        assertTrue(x() < x);
    }

    @Test
    public void heJumpsRisesFallsAndLands() {
        keys(UP, 4);
        assertEquals(5, hero.state);
        assertTrue(hero.velY < 0);
        int top = y();
        // Capped at 60 ticks so a jump that never ends still stops the loop.
        for (int i = 0; i < 60 && hero.state == 5; i++) {
            keys(0, 1);
            top = Math.min(top, y());
        }
        assertTrue(top < 192 - 40);
        keys(0, 12);
        assertEquals(192, y());
        assertEquals(0, hero.state);
    }

    @Test
    public void heCrouchesAndDropsThroughALightFloor() {
        at(72, 144);
        assertEquals(144, y());
        keys(DOWN, 2);
        assertEquals(4, hero.state);
        // DOWN and GAME_B together for one tick drop him through the light floor at 144 to the
        // floor at 192.
        keys(DOWN | GAME_B, 1);
        keys(0, 30);
        assertEquals(192, y());
    }

    @Test
    public void heFallsOffAnEdge() {
        at(312, 144);
        keys(LEFT, 24);
        assertTrue(y() > 144);
        keys(0, 20);
        assertEquals(192, y());
    }

    @Test
    public void heStepsUpOneTileAndWallsStopHim() {
        at(140, 192);
        keys(RIGHT, 12);
        assertEquals(49, hero.state);
        while (hero.state == 49) {
            keys(RIGHT, 1);
        }
        // The step-up lifts his feet 16 pixels, from 192 to 176.
        assertEquals(176, y());
        assertTrue(x() > 160);
        at(296, 192);
        keys(RIGHT, 20);
        // The wall is at x 304, and he stops 6 pixels short of it.
        assertEquals(304 - 6, x());
    }

    @Test
    public void aCeilingStopsHisJump() {
        at(216, 192);
        keys(UP, 6);
        keys(0, 20);
        // A jump that hits the ceiling must still end on the ground.
        assertTrue(Actor.grounded);
        at(216, 192);
        int top = 192;
        for (int i = 0; i < 10; i++) {
            keys(UP, 1);
            top = Math.min(top, y());
        }
        // His feet stop 28 pixels below the ceiling at 160, so the highest y is 188.
        assertEquals(160 + 28, top);
    }
}
