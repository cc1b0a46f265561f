package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class ZoneTest {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void theLadderTakesHimUpAndTheLedgeOntoThePlatform() {
        at(790, 192);
        keys(RIGHT, 8);
        // Walking into the ladder grabs it in state 23 with his feet at 180.
        assertEquals(23, hero.state);
        assertEquals(180, y());
        keys(0, 8);
        keys(UP, 40);
        keys(0, 30);
        // The climb and the ledge end on the platform at 96, right of 816.
        assertEquals(96, y());
        assertTrue(x() > 816);
    }

    @Test
    public void heHangsFromALedgeThenClimbsIt() {
        at(298, 192);
        keys(UP, 3);
        // Also stops on 7, so a missed grab fails the next assert.
        while (hero.state != 13 && hero.state != 7) {
            keys(0, 1);
        }
        assertEquals(13, hero.state);
        // While hanging, his feet are 28 pixels below the ledge at 144.
        assertEquals(144 + 28, y());
        keys(UP, 1);
        assertEquals(12, hero.state);
        keys(0, 30);
        assertEquals(144, y());
        assertTrue(x() > 304);
    }

    @Test
    public void theRopeSwingsPumpsAndLetsGo() {
        at(684, 192);
        assertEquals(24, hero.state);
        // Adding 128 before >> 8 rounds to the nearest pixel; from the anchor at (720, 80) the
        // rope is 40 long.
        assertEquals(40, Physics.distance(hero.posX - (720 << 8), hero.posY - (80 << 8)) + 128 >> 8);
        keys(LEFT, 5);
        assertTrue(x() > 720);
        keys(UP, 3);
        // UP then DOWN pump the swing speed from 34 to 44.
        assertEquals(34, hero.slideSpeed);
        keys(DOWN, 2);
        assertEquals(44, hero.slideSpeed);
        keys(FIRE, 1);
        assertEquals(5, hero.state);
    }

    @Test
    public void theVinePullsHimUpIt() {
        at(962, 192);
        keys(0, 1);
        assertEquals(28, hero.state);
        int y = y();
        keys(UP, 10);
        assertTrue(y() < y - 20);
    }

    @Test
    public void zoneObjectsGrantTheAiStates() {
        at(1780, 192);
        keys(UP, 4);
        keys(0, 10);
        assertEquals(19, hero.state);
        // Hanging in state 19, his feet are 28 pixels below y 120.
        assertEquals(120 + 28, y());
        keys(RIGHT, 12);
        // He cannot pass the zone's right end at 1780 + 32, less 6.
        assertTrue(x() <= 1780 + 32 - 6);
        keys(0, 1);
        keys(DOWN, 1);
        keys(0, 30);
        assertEquals(192, y());
        at(1860, 192);
        keys(UP, 4);
        keys(0, 10);
        assertEquals(20, hero.state);
        assertEquals(1860, x());
        keys(UP, 1);
        assertEquals(5, hero.state);
        at(600, 176);
        for (int i = 0; i < 10 && hero.state != 30; i++) {
            keys(0, 1);
        }
        assertEquals(30, hero.state);
        // State 30 holds him at y 177, one pixel below where he was put.
        assertEquals(177, y());
        keys(DOWN, 1);
        at(2060, 192);
        assertEquals(18, hero.state);
    }
}
