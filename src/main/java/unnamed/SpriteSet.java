package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: anims in rows, their frames in columns, drawn from the bottom centre of a
 * frame.
 */
public final class SpriteSet {

    private final Image image;
    private final int frameW;
    private final int frameH;

    public SpriteSet(Image image, int frameW, int frameH) {
        this.image = image;
        this.frameW = frameW;
        this.frameH = frameH;
    }

    public void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror) {
        int cols = image.getWidth() / frameW;
        int rows = image.getHeight() / frameH;
        g.drawRegion(image, frame % cols * frameW, anim % rows * frameH, frameW, frameH,
                mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // A flashing actor blinks: every other pair of ticks it is not drawn.
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror, int flash) {
        if ((flash & 2) == 0) {
            draw(g, anim, frame, x, y, mirror);
        }
    }
}
