package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet
{
	public static MIDhack current;
	public static Display display;

	/**
	 * Puts the password form on screen before startApp runs, so the game starts only from that
	 * form.
	 */
	public MIDhack()
	{
		current = this;
		display = Display.getDisplay(this);
		display.setCurrent(new MiDhack());
	}

	protected abstract void initclone();

	protected abstract void STARTAPP();

	protected void startApp()
	{
	}

}
