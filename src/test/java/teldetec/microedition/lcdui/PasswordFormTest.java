package teldetec.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import game.CMIDlet;
import game.Emulator;

public class PasswordFormTest {

    private static MiDhack form;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        form = (MiDhack) Emulator.current();
    }

    private static TextField field() {
        return (TextField) form.get(0);
    }

    // Presses the command, reads the alert it shows, and dismisses it back to the form.
    private static String alertAfter(int type) throws Exception {
        Emulator.press(form, Emulator.command(form, type));
        Alert alert = (Alert) Emulator.current();
        Emulator.press(alert, Alert.DISMISS_COMMAND);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == form;
            }
        }, 3000));
        return alert.getTitle();
    }

    @Test
    public void startShowsTheFormWithItsFieldAndCommands() throws Exception {
        assertEquals("-=keymaker=-", form.getTitle());
        assertEquals(TextField.PASSWORD, field().getConstraints() & TextField.PASSWORD);
        assertEquals("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u", field().getLabel());
        String labels = "";
        for (Command c : Emulator.commands(form)) {
            labels += c.getLabel() + "|";
        }
        assertEquals("\u0110\u00f4\u0300ng y\u0301|Thoa\u0301t|Xo\u0301a t\u00e2\u0301t ca\u0309|", labels);
        // The platform pauses the MIDlet while the form is up, as the emulator does when its window is minimized.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertEquals(form, Emulator.current());
    }

    @Test
    public void clearEmptiesTheField() throws Exception {
        field().setString("abc");
        Emulator.press(form, Emulator.command(form, Command.ITEM));
        assertEquals("", field().getString());
    }

    @Test
    public void aWrongOrEmptyPasswordIsRefused() throws Exception {
        field().setString("abc");
        assertEquals("Sai m\u00e2\u0323t kh\u00e2\u0309u!", alertAfter(Command.OK));
        field().setString("");
        assertEquals("Sai m\u00e2\u0323t kh\u00e2\u0309u!", alertAfter(Command.OK));
        assertNull(CMIDlet.gameCanvas);
    }

    @Test
    public void theRightPasswordNeedsAMatchingKeyFile() throws Exception {
        field().setString(form.expectedPassword());
        try {
            Emulator.press(form, Emulator.command(form, Command.OK));
            fail("no key file, yet the check passed");
        } catch (NullPointerException refused) {
            assertEquals(form, Emulator.current());
        }
        File key = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "soundz.mid");
        FileOutputStream out = new FileOutputStream(key);
        out.write("QUJD".getBytes());
        out.close();
        try {
            assertEquals("Co\u0301 l\u00f4\u0303i xa\u0309y ra!", alertAfter(Command.OK));
        } finally {
            key.delete();
        }
        assertNull(CMIDlet.gameCanvas);
    }

    @Test
    public void decodeReadsBase64() {
        assertEquals("ABC", midhack.decode("QUJD"));
        assertEquals("AB", midhack.decode("QUI="));
        assertEquals("", midhack.decode(""));
    }
}
