package teldetec.microedition.lcdui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class mIDhack extends Canvas
{
	private Image img;

	/**
	 * Construction fails if the image resource cannot be loaded.
	 */
	public mIDhack()
	{
		this.setFullScreenMode(true);
		try
		{
			img = Image.createImage("/Soundz.mid");
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}
	}

	public final void paint(Graphics g)
	{
		int xx = this.getWidth() / 2;
		int yy = this.getHeight() / 2;
		g.setColor(0xffffff);
		g.fillRect(0, 0, xx * 2, yy * 2);
		// Anchor 3 is HCENTER|VCENTER, which centres the image 20 px below the middle.
		g.drawImage(img, xx, yy + 20, 3);
		g.setColor(0);
		// Anchor 65 is HCENTER|BASELINE, which puts the text baseline 50 px above the middle.
		g.drawString("M\u01a1\u0300i ba\u0323n \u0111\u00ea\u0301n v\u01a1\u0301i", xx, yy - 50, 65);
	}

	// Rethrows the given throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
