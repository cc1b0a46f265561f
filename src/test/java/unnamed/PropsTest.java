package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class PropsTest {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void goldShowsItsNoticeThenGoesWhenItsAnimEnds() {
        Actor gold = obj(2);
        keys(RIGHT, 12);
        // Twelve ticks right from the start reach the gold, and it stays active while its anim
        // plays.
        assertEquals("V\u00e0ng", Game.pickupText);
        assertEquals(10, Game.pickupAmount);
        assertTrue(gold.active);
        keys(RIGHT, 6);
        assertFalse(gold.active);
    }

    @Test
    public void lifeIsAddedUpToLifeStat() {
        hero.stats[0] = 2;
        at(110, 192);
        // The pickup takes 2 lives up to 4.
        assertEquals(4, hero.stats[0]);
        assertEquals("Sinh m\u1ea1ng", Game.pickupText);
        assertFalse(obj(3).active);
        // Reloading brings the pickup back; at full life it adds nothing past lifeStat.
        start();
        at(110, 192);
        assertEquals(Hero.lifeStat, hero.stats[0]);
    }

    @Test
    public void theLaunchTrapThrowsHimUpWithItsForceThenRests() {
        Actor trap = obj(6);
        at(410, 192);
        while (hero.state != 5) {
            keys(RIGHT, 1);
        }
        // -6 << 8 = -1536, which is 6 pixels a tick upward.
        assertEquals(-6 << 8, hero.velY);
        assertEquals(1, trap.state);
        keys(0, 8);
        assertEquals(0, trap.state);
    }

    @Test
    public void thePlatformMovesBetweenItsBoundsPausesAndCarriesHim() {
        Actor platform = obj(11);
        at(1040, 184);
        assertTrue(hero.rider == platform);
        int lowest = 192;
        int highest = 192;
        int pauses = 0;
        for (int i = 0; i < 200; i++) {
            int before = platform.posY;
            keys(0, 1);
            highest = Math.min(highest, platform.posY >> 8);
            lowest = Math.max(lowest, platform.posY >> 8);
            pauses += before == platform.posY ? 1 : 0;
        }
        assertEquals(128, highest);
        assertEquals(192, lowest);
        // At least 20 of the 200 ticks must leave the platform still.
        assertTrue(pauses >= 20);
        // His feet ride 8 pixels (8 << 8 = 2048) above the platform's y.
        assertEquals(platform.posY - (8 << 8), hero.posY);
        Actor across = obj(21);
        int left = 1500;
        int right = 1500;
        for (int i = 0; i < 150; i++) {
            keys(0, 1);
            left = Math.min(left, across.posX >> 8);
            right = Math.max(right, across.posX >> 8);
        }
        // The second platform moves only sideways, from 1500 to 1548, at y 176.
        assertEquals(1500, left);
        assertEquals(1548, right);
        assertEquals(176, across.posY >> 8);
    }

    @Test
    public void aCameraZoneLocksWhileInsideAndALeavingClearsIt() {
        at(500, 192);
        // This flag stays set only while he is inside the zone.
        assertEquals(0x2000000, hero.actionBits);
        // The locked camera centres on x 520, so cameraX = 520 - viewW / 2.
        assertEquals(520 - Game.viewW / 2, Game.cameraX);
        at(600, 192);
        assertEquals(0, hero.actionBits);
    }

    @Test
    public void theSpawnerReleasesItsObjectsOneByOneAndTheGroupEndsWhenTheyAreDown() {
        Actor first = obj(15);
        Actor second = obj(16);
        at(1270, 192);
        assertFalse(first.active);
        // The spawner releases one object every 30 ticks, each armed on release.
        keys(0, 30);
        assertTrue(first.active);
        assertTrue(first.hasFlag(Actor.FLAG_ARMED));
        assertFalse(second.active);
        keys(0, 30);
        assertTrue(second.active);
        // This bit stays set while the group is running.
        assertEquals(0x8000000, hero.actionBits & 0x8000000);
        // Three damage puts each one down; one tick later the group ends and the bits clear.
        first.applyDamage(3);
        second.applyDamage(3);
        keys(0, 1);
        assertFalse(obj(17).active);
        assertEquals(0, hero.actionBits);
    }

    @Test
    public void aDoorTakesHimToItsTargetThroughTheTransition() {
        at(1650, 192);
        keys(UP, 1);
        assertEquals(45, hero.state);
        // transitionState is -1 when no transition is running.
        assertTrue(Game.transitionState >= 0);
        keys(0, 18);
        assertEquals(0, hero.state);
        // This door's target lies in the same level at x 140.
        assertEquals(140, x());
        keys(0, 2);
        assertEquals(-1, Game.transitionState);
        at(1700, 192);
        keys(UP, 1);
        assertEquals(45, hero.state);
        Hero before = hero;
        keys(0, 18);
        // This door replaces the Hero object and puts him at x 40.
        assertTrue(hero != before);
        assertEquals(40, x());
        // A door whose target is not in the level saves its own place and takes him nowhere.
        start("O 23 50 1650 192 0 0 1 1 0 0 0 0 5 0 0 0", "O 23 50 1650 192 0 0 1 1 0 0 0 0 99 0 0 0");
        at(1650, 192);
        keys(UP, 1);
        assertEquals(obj(23).posX, hero.savedX);
        assertEquals(-1, Game.transitionState);
        assertEquals(1650, x());
    }

    @Test
    public void theCasterStepsItsTargetWhenTouchedWithFire() {
        Actor caster = obj(18);
        Actor target = obj(19);
        at(1372, 192);
        keys(0, 50);
        // Without fire, 50 ticks of touching leave the target below step 2.
        assertTrue(target.step < 2);
        keys(FIRE, 1);
        assertEquals(2, caster.step);
        assertEquals(2, target.step);
        int y = target.posY;
        keys(0, 3);
        // Once stepped, the target moves down.
        assertTrue(target.posY > y);
        // A caster whose target is not in the level still steps.
        start("O 18 51 1380 192 0 0 19", "O 18 51 1380 192 0 0 99");
        at(1372, 192);
        keys(FIRE, 1);
        assertEquals(2, obj(18).step);
    }

    @Test
    public void aCountdownMovesAndEndsAfterItsTime() {
        Actor countdown = obj(20);
        at(1460, 192);
        // The countdown holds step 0 for 37 ticks, is at step 1 by 40, and is gone at 41.
        keys(0, 37);
        assertEquals(0, countdown.step);
        keys(0, 3);
        assertEquals(1, countdown.step);
        keys(0, 1);
        assertFalse(countdown.active);
    }

    @Test
    public void anExchangeCountsTimeWhileTouchedOrResetsTheLevel() {
        Actor exchange = obj(28);
        at(1920, 192);
        keys(0, 30);
        // Touching makes the timer count.
        assertTrue(exchange.timer > 0);
        at(1950, 192);
        int timer = exchange.timer;
        keys(0, 12);
        // Away from the exchange, the timer holds its value.
        assertEquals(timer, exchange.timer);
        at(1980, 192);
        // Standing at 1980 resets the level, which puts him back at the start x 40.
        assertEquals(40, x());
    }

    @Test
    public void anEffectPlaysItsAnimThenRemovesItself() {
        Actor.spawnEffect(15, 0, 100 << 8, 150 << 8, false);
        Actor effect = null;
        // Walks the active list until -1, keeping the last actor of kind 15.
        for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
            effect = Game.kinds[Game.objects[i].kind] == 15 ? Game.objects[i] : effect;
        }
        assertEquals(100 << 8, effect.posX);
        keys(0, 5);
        // The effect is still active after 5 ticks and has removed itself by 7.
        assertTrue(effect.active);
        keys(0, 2);
        assertFalse(effect.active);
    }
}
