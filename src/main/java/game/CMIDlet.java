package game;

import javax.microedition.lcdui.Display;

import teldetec.microedition.lcdui.MIDhack;

import unnamed.Game;

/**
 * Shows the password form first and starts the game only after its checks pass.
 */
public class CMIDlet extends MIDhack
{
	public static Game gameCanvas = null;
	public static CMIDlet instance = null;

	public Display display2;

	/**
	 * Runs before STARTAPP and publishes this MIDlet through the static instance field.
	 */
	public void initclone()
	{
		instance = this;
	}

	/**
	 * Creates the canvas and display only on the first call, so later calls reuse them.
	 */
	public final void STARTAPP()
	{
		if(gameCanvas == null)
			gameCanvas = new Game();
		if(display2 == null)
			display2 = Display.getDisplay(this);
		display2.setCurrent(gameCanvas);
	}

	public final void pauseApp()
	{
		if(gameCanvas != null)
			gameCanvas.showNotify();
	}

	public final void destroyApp(boolean unconditional)
	{
	}
}
