package teldetec.microedition.lcdui;

import javax.microedition.io.ConnectionNotFoundException;

public final class MIdhack extends Thread
{
	/**
	 * The form argument is not kept; run reaches the MIDlet through MIDhack.current.
	 */
	public MIdhack(MiDhack form)
	{
	}

	/**
	 * Waits 2.5 seconds so the exit canvas stays visible, then makes the platform request and ends
	 * the MIDlet.
	 */
	public final void run()
	{
		try
		{
			Thread.sleep(2500);
			// The request is made before notifyDestroyed, while the MIDlet is still running.
			openWebsite();
			MIDhack.current.notifyDestroyed();
		}
		catch (Throwable t)
		{
			// Any failure, checked or not, leaves run unchanged.
			throw rethrow(t);
		}
	}

	static void openWebsite() throws ConnectionNotFoundException
	{
		MIDhack.current.platformRequest("http://wrapper.example");
	}

	// Rethrows the given throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked, so the throwable passes through as it is.
		throw (T) thrown;
	}
}
