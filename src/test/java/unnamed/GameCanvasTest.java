package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.CMIDlet;
import game.Emulator;
import teldetec.microedition.lcdui.MIDhack;

public class GameCanvasTest {

    /**
     * Shared by every test here; the game is started once for the class.
     */
    private static CMIDlet midlet;

    // Behind the gate: the calls the form makes once its checks pass.
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        midlet = (CMIDlet) MIDhack.current;
        midlet.initclone();
        midlet.STARTAPP();
        // Setup fails unless a Game canvas becomes current before waitFor gives up.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Game;
            }
        }, 3000));
    }

    /**
     * Alpha is masked off, so expected colours are plain 0xRRGGBB values.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void startShowsTheLevelWithTheHeroAtHisStartAndReusesTheCanvas() throws Exception {
        Game game = CMIDlet.gameCanvas;
        assertSame(game, Emulator.current());
        // Positions carry 8 fraction bits, so >> 8 gives pixels: 40 << 8 = 10240 is x 40.
        assertEquals(40, Game.player.posX >> 8);
        assertEquals(192, Game.player.posY >> 8);
        assertEquals(TileMap.SOLID, TileMap.tileAt(0, 12));
        assertTrue(Game.objects[Game.objectIds[2]].active);
        assertEquals(0, Game.cameraX);
        // A second start must reuse the existing canvas rather than build a new one.
        midlet.STARTAPP();
        assertSame(game, CMIDlet.gameCanvas);
        assertSame(game, Emulator.current());
        Thread.sleep(300);
        Input.keyDown(64);
        Thread.sleep(150);
        assertTrue(Input.held(64));
        // Pausing must release held keys; otherwise the key would still read as held afterwards.
        midlet.pauseApp();
        Thread.sleep(150);
        assertFalse(Input.held(64));
    }

    @Test
    public void eachActorIsDrawnAtItsPlaceLessTheCameraWithLifeAndTheNoticeOnTop() throws Exception {
        Game game = CMIDlet.gameCanvas;
        Game.pickupText = "V\u00e0ng";
        Game.pickupAmount = 10;
        Game.pickupShown = true;
        Thread.sleep(150);
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        Hero hero = Game.player;
        int x = (hero.posX >> 8) - Game.cameraX;
        int y = (hero.posY >> 8) - Game.cameraY;
        assertEquals(0x283cc8, pixel(screen, x, y - 14));
        assertEquals(0xe6c828, pixel(screen, 120 - Game.cameraX, 192 - 6 - Game.cameraY));
        // Life icons are 8 pixels apart from x 4, so with 5 lives the last one sits at x 36.
        assertEquals(0xff0000, pixel(screen, 4 + 8 * (hero.stats[0] - 1), 6));
        boolean text = false;
        // Any black pixel on row 20 counts as notice text; the exact glyph position is not pinned.
        for (int i = 0; i < game.getWidth(); i++) {
            text |= pixel(screen, i, 20) == 0;
        }
        assertTrue(text);
    }
}
