package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class HurtTest {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void aPendingHitHurtsHimAndPushesHimDownInTheAir() {
        at(200, 100);
        hero.addFlags(Actor.FLAG_HIT);
        keys(0, 1);
        assertEquals(10, hero.state);
        // 1024 is 4 << 8, which is 4 pixels a tick downward.
        assertEquals(1024, hero.velY);
        assertTrue(!hero.hasFlag(Actor.FLAG_HIT));
    }

    @Test
    public void theHurtZoneHitsOnEntryAndEvery22TicksUntilHeDiesAndRestarts() {
        at(1090, 192);
        keys(RIGHT, 1);
        while (hero.stats[0] == 5) {
            keys(RIGHT, 1);
        }
        assertEquals(10, hero.state);
        assertEquals(4, hero.stats[0]);
        // Hits repeat every 22 ticks: 21 ticks later he still has 4, and the 22nd tick takes one.
        keys(0, 21);
        assertEquals(4, hero.stats[0]);
        keys(0, 1);
        assertEquals(3, hero.stats[0]);
        // 66 = 3 × 22 ticks, which takes the last three.
        keys(0, 66);
        assertEquals(0, hero.stats[0]);
        keys(0, 1);
        assertEquals(11, hero.state);
        Hero dying = hero;
        // A restart replaces the Hero object, so the loop ends once Game.player changes, or after
        // 20 ticks.
        for (int i = 0; i < 20 && hero == dying; i++) {
            keys(0, 1);
        }
        assertEquals(0, Game.mode);
        assertEquals(40, x());
        assertEquals(5, hero.stats[0]);
    }

    @Test
    public void theExchangeSavesTheCheckpointThatARestartUses() {
        at(1170, 192);
        keys(RIGHT, 8);
        assertTrue(!obj(13).active);
        assertEquals(1184, Actor.savedAttrs[8]);
        // Mode 8 restarts from the saved checkpoint at x 1184.
        Game.setMode(8);
        keys(0, 1);
        assertEquals(1184, x());
        assertEquals(192, y());
    }
}
