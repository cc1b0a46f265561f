package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

public class PartnersTest {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void theNearestPropOnEachSideBecomesAPartner() {
        Actor block = obj(5);
        at(152, 192);
        // Which slot the block fills depends on which side of him it lies; it never fills both.
        assertSame(block, hero.ridingPartner);
        assertNull(hero.followPartner);
        at(128, 192);
        assertSame(block, hero.followPartner);
        assertNull(hero.ridingPartner);
    }

    @Test
    public void fireWithALinkablePartnerGivesTheLinkedAttack() {
        at(236, 192);
        keys(RIGHT, 12);
        keys(0, 14);
        assertSame(obj(4), hero.followPartner);
        keys(FIRE, 1);
        assertEquals(9, hero.state);
    }

    @Test
    public void fireGrabsTheBlockAndUpLatchesOntoItUnlessAWallRefuses() {
        Actor block = obj(5);
        at(128, 192);
        keys(FIRE, 1);
        assertEquals(26, hero.state);
        assertSame(block, hero.relative);
        // With this cell marked NO_LATCH, UP is refused and he keeps holding in state 26.
        TileMap.tiles[9][8] = TileMap.NO_LATCH;
        keys(UP, 1);
        assertEquals(26, hero.state);
        TileMap.tiles[9][8] = TileMap.EMPTY;
        keys(UP, 1);
        assertEquals(27, hero.state);
        assertEquals(134, x());
        keys(0, 8);
        // With no key for 8 ticks the latch ends and he lets go of the block.
        assertNull(hero.relative);
    }

    @Test
    public void theHeldBlockMovesWithHimWhenHePullsOrPushesAndStaysWhenHeLetsGo() {
        Actor block = obj(5);
        at(128, 192);
        keys(FIRE, 1);
        keys(LEFT, 8);
        keys(0, 4);
        assertEquals(26, hero.state);
        assertEquals(120, x());
        // While held, the block keeps 12 pixels to his right: 120 gives 132, and later 136 gives
        // 148.
        assertEquals(132, block.posX >> 8);
        keys(RIGHT, 16);
        keys(0, 4);
        assertEquals(0, hero.state);
        assertEquals(136, x());
        assertEquals(148, block.posX >> 8);
    }

    @Test
    public void theFireChainPlaysOneStepAPressInItsWindow() {
        hero.startFireCharge(1);
        assertEquals(1, Hero.fireMask);
        Input.keyDown(FIRE);
        Input.update();
        hero.updateFireCharge();
        assertEquals(0, Hero.fireSelected);
        assertEquals(-1, hero.fireTimer);
        // The press inside the window selects step 0; the shot uses it and clears the mask, so a
        // second shot is refused.
        assertTrue(hero.chargeFireShot());
        assertEquals(6, hero.animId);
        assertEquals(1, Hero.fireLevel);
        assertEquals(0, Hero.fireMask);
        assertFalse(hero.chargeFireShot());
        Input.clear();
        // With no press, the window runs out within 10 updates and nothing is selected.
        hero.startFireCharge(-1);
        for (int i = 0; i < 10; i++) {
            hero.updateFireCharge();
        }
        assertEquals(0, hero.fireTimer);
        assertEquals(-1, Hero.fireSelected);
    }

    @Test
    public void theSwingStaysWithinItsArcAndRestsWhenSlow() {
        hero.onGround = false;
        hero.arcUp = true;
        hero.arcTurn = false;
        hero.bounceVel = 14;
        hero.bounceDir = 2;
        hero.arcAngle = 120;
        hero.updateBounce();
        // From angle 120 and speed 14, one step must end at 128 with speed 15.
        assertEquals(128, hero.arcAngle);
        assertEquals(15, hero.bounceVel);
        hero.arcUp = true;
        hero.arcTurn = true;
        hero.bounceVel = 2;
        hero.arcAngle = 70;
        hero.updateBounce();
        // Slow and turning, the swing rests: he is grounded with speed 0.
        assertTrue(hero.onGround);
        assertEquals(0, hero.bounceVel);
    }

    @Test
    public void aZoneDoesNotRetakeHimForThreeTicksAfterHeLeftIt() {
        hero.aiActive = true;
        hero.aiMode = 0;
        hero.minX = 0;
        hero.maxX = 4000 << 8;
        hero.homeY = 150 << 8;
        hero.prevState = 19;
        hero.stateTime = 3;
        hero.checkZones();
        // At stateTime 3 state 19 is not retaken; at 4 it is, and he snaps to homeY.
        assertEquals(0, hero.state);
        hero.stateTime = 4;
        hero.checkZones();
        assertEquals(19, hero.state);
        assertEquals(150 << 8, hero.posY);
    }
}
