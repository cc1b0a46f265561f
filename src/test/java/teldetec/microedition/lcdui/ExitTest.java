package teldetec.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Emulator;

public class ExitTest {

    @Test
    public void exitShowsTheExitCanvasThenEndsTheMidlet() throws Exception {
        Emulator.start();
        MiDhack form = (MiDhack) Emulator.current();
        long pressed = System.currentTimeMillis();
        Emulator.press(form, Emulator.command(form, Command.EXIT));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof mIDhack;
            }
        }, 1000));
        mIDhack canvas = (mIDhack) Emulator.current();
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2 + 20, 1, 1);
        assertEquals(0xc8c8c8, pixel[0] & 0xffffff);
        Thread.sleep(Math.max(0, pressed + 2000 - System.currentTimeMillis()));
        assertNull(Emulator.platformRequest);
        assertFalse(Emulator.destroyed);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.destroyed;
            }
        }, 3000));
        assertEquals("http://wrapper.example", Emulator.platformRequest);
    }
}
