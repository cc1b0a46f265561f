package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EngineTest {

    private ItemInteractable prop;

    @Before
    public void setUp() {
        Play.start();
        prop = (ItemInteractable) Play.obj(5);
    }

    @Test
    public void flagsPickTheirWordByTheTopBits() {
        prop.flags = prop.extraFlags = 0;
        prop.addFlags(Actor.FLAG_LEFT);
        assertEquals(1, prop.extraFlags);
        assertEquals(0, prop.flags);
        assertFalse(prop.hasFlag(0x40000001));
        prop.addFlags(Actor.FLAG_ANIM_DONE);
        assertEquals(0x04000000, prop.flags);
        prop.clearFlags(0x80000001);
        assertEquals(0, prop.extraFlags);
        assertTrue(prop.hasFlag(Actor.FLAG_ANIM_DONE));
    }

    @Test
    public void theFinishFlagLastsOneTickAndHoldKeepsTheLastFrame() {
        prop.resetAnim();
        for (int i = 0; i < 4; i++) {
            prop.tick();
            assertFalse(prop.hasFlag(Actor.FLAG_ANIM_DONE));
        }
        prop.tick();
        assertTrue(prop.hasFlag(Actor.FLAG_ANIM_DONE));
        assertEquals(5, prop.animFrame);
        prop.tick();
        assertFalse(prop.hasFlag(Actor.FLAG_ANIM_DONE));
        assertEquals(0, prop.animFrame);
        prop.addFlags(Actor.FLAG_HOLD);
        for (int i = 0; i < 8; i++) {
            prop.tick();
        }
        assertEquals(5, prop.animFrame);
        assertFalse(prop.hasFlag(Actor.FLAG_ANIM_DONE));
    }

    @Test
    public void boxesFollowTheFacingAndTheAttackBoxOnlyOpensInHittingAnims() {
        Hero hero = Game.player;
        short[] box = new short[4];
        hero.applyBounds(1, box);
        assertArrayEquals(new short[] {-6, -28, 6, 0}, box);
        hero.setFacing(-1);
        hero.fillBox(1, box);
        assertArrayEquals(new short[] {34, 164, 46, 192}, box);
        hero.setAnim(6);
        hero.applyBounds(2, box);
        assertArrayEquals(new short[] {-24, -24, 0, -4}, box);
        hero.setAnim(AnimTable.anims[0][0]);
        hero.applyBounds(2, box);
        assertArrayEquals(new short[] {0, 0, 0, 0}, box);
    }

    @Test
    public void tilesStopTheBodyAndOnlyALightFloorLetsItThroughFromBelow() {
        assertTrue(TileMap.solidIn(300, 150, 310, 160, 2060, -1));
        assertFalse(TileMap.solidIn(48, 140, 60, 150, 2060, -1));
        assertTrue(TileMap.solidIn(48, 140, 60, 150, 2060, 144));
        assertFalse(TileMap.solidIn(48, 140, 60, 150, 2056, 144));
        assertEquals(TileMap.SOLID, TileMap.tileAt(-1, 0));
        assertEquals(TileMap.ONE_WAY, TileMap.typeAt(50 << 8, 150 << 8));
    }

    @Test
    public void theMirrorFollowsTheFacingFlag() {
        prop.setFacing(1);
        prop.turnAround();
        assertEquals(-1, prop.facing());
        assertTrue(prop.hasFlag(-2147483647));
        prop.aimAt(Game.player);
        assertEquals(Game.player.posX < prop.posX ? -1 : 1, prop.facing());
    }

    @Test
    public void intersectionCountsTouchingEdges() {
        assertTrue(MathUtil.intersects(new short[] {0, 0, 10, 10}, new short[] {10, 10, 20, 20}));
        assertFalse(MathUtil.intersects(new short[] {0, 0, 10, 10}, new short[] {11, 0, 20, 10}));
        assertEquals(0, MathUtil.rotX(1000, 64));
        assertEquals(1000, MathUtil.rotY(1000, 64));
    }
}
