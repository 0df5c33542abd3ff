package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * scrollX and scrollY are unused; the image is always drawn at the origin, with anchor 20
     * meaning TOP|LEFT.
     */
    public static final void drawBackground(Graphics g, Image bg, int scrollX, int scrollY) {
        // 1. Draw the image with the clip set to the image's own size.
        g.setClip(0, 0, bg.getWidth(), bg.getHeight());
        g.drawImage(bg, 0, 0, 20);
        // 2. Reset the clip back to the full screen.
        int clipX = 0, clipY = 0, clipW = 240, clipH = 320;
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Resets the clip first, so the whole 240x320 screen is filled regardless of any earlier clip.
     */
    public static final void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);   // x,y=0, w=240, h=320
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
}
