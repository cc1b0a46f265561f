package teldetec.microedition.lcdui;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Only a matching typed password and a matching key file start the game.
 */
final class MiDhack extends Form implements CommandListener
{
	private TextField passwordField;
	Player Sound;

	MiDhack()
	{
		super("-=keymaker=-");
		passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u", null, 100, TextField.PASSWORD);
		this.append(passwordField);
		this.addCommand(new Command("\u0110\u00f4\u0300ng y\u0301", Command.OK, 2));
		this.addCommand(new Command("Thoa\u0301t", Command.EXIT, 2));
		this.addCommand(new Command("Xo\u0301a t\u00e2\u0301t ca\u0309", Command.ITEM, 2));
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable cmdable)
	{
		// Exit shows the exit canvas and starts the thread that ends the MIDlet after a delay.
		if (command.getCommandType() == Command.EXIT)
		{
			MIDhack.display.setCurrent(new mIDhack());
			new MIdhack(this).start();
			return;
		}
		if (command.getCommandType() == Command.ITEM)
		{
			passwordField.setString("");
			return;
		}
		// The typed text and the Base64-decoded key file must both equal the same expected string;
		// the typed text is checked first.
		if (!passwordField.getString().equals(this.expectedPassword()))
		{
			MIDhack.display.setCurrent(new Alert("Sai m\u00e2\u0323t kh\u00e2\u0309u!"), this);
			return;
		}
		if (!(midhack.decode(this.readKeyFile())).equals(this.expectedPassword()))
		{
			MIDhack.display.setCurrent(new Alert("Co\u0301 l\u00f4\u0303i xa\u0309y ra!"), this);
			return;
		}
		this.playSound();
		this.removeCommand(command);
		// initclone must run before STARTAPP so the instance field is set when the game starts.
		MIDhack.current.initclone();
		MIDhack.current.STARTAPP();
	}

	/**
	 * Reads the whole resource as UTF-8 text in chunks of 1024 chars; I/O errors leave unchecked.
	 */
	public final String readKeyFile()
	{
		try
		{
			InputStreamReader ir = new InputStreamReader(this.getClass().getResourceAsStream("/soundz.mid"), "UTF-8");
			StringBuffer fileContents = new StringBuffer(1024);
			char[] buffer = new char[1024];
			int read;
			
			while ((read = ir.read(buffer, 0, buffer.length)) != -1)
				fileContents.append(buffer, 0, read);
			return fileContents.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			throw rethrow(e);
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}
	}
	
	public final String expectedPassword()
	{
		String s1 = "PASSWORD_PLACEHOLDER";
		return String.valueOf(new String(s1.toCharArray()));
	}

	/**
	 * Playback errors are swallowed, so a missing or unplayable sound never stops the game from
	 * starting.
	 */
	public void playSound()
	{
		try
		{
			Sound = Manager.createPlayer(this.getClass().getResourceAsStream("/soundZ.mid"),
			"audio/mpeg");
			Sound.setLoopCount(1);
			Sound.start();
		}
		catch (Exception ex)
		{ 
		}
	}

	// Rethrows the given throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
