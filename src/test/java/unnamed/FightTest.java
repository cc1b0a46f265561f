package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class FightTest {

    @Before
    public void setUp() {
        start();
    }

    private static int effects() {
        int n = 0;
        for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
            n += Game.kinds[Game.objects[i].kind] == 15 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fireHitsAnArmedEnemyInReachUntilItIsDown() {
        Actor enemy = obj(4);
        at(236, 192);
        int kills = Game.scores[3];
        keys(FIRE, 1);
        assertEquals(8, hero.state);
        keys(0, 1);
        assertEquals(2, enemy.stats[0]);
        assertEquals(1, effects());
        keys(0, 8);
        assertEquals(0, hero.state);
        keys(FIRE, 1);
        keys(0, 8);
        keys(FIRE, 1);
        keys(0, 1);
        assertEquals(0, enemy.stats[0]);
        assertFalse(enemy.active);
        assertEquals(kills + 1, Game.scores[3]);
    }

    @Test
    public void landingOnAnEnemyDamagesItAndBouncesHim() {
        Actor enemy = obj(4);
        at(330, 144);
        keys(LEFT, 1);
        keys(0, 12);
        keys(LEFT, 2);
        keys(LEFT | UP, 1);
        int bounced = 0;
        for (int i = 0; i < 60 && bounced == 0; i++) {
            int before = hero.velY;
            keys(0, 1);
            if (before > 0 && hero.velY < 0) {
                bounced = before;
            }
        }
        assertTrue(bounced > 0);
        assertEquals(3 - hero.stats[14], enemy.stats[0]);
    }
}
