package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil {

    /** The one font all text is drawn with. The 240x320 layout expects it to be 16 px high. */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    /** Text lines are stacked without a gap, so a line is exactly one font height. */
    public static final int lineHeight = fontHeight;

    private static final Random rand = new Random();

    /**
     * scrollX and scrollY are unused; the image is always drawn at the origin, with anchor 20
     * meaning TOP|LEFT.
     */
    public static final void drawBackground(Graphics g, Image bg, int scrollX, int scrollY) {
        // 1. Draw the image with the clip set to the image's own size.
        g.setClip(0, 0, bg.getWidth(), bg.getHeight());
        g.drawImage(bg, 0, 0, 20);
        // 2. Reset the clip back to the full screen.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Resets the clip first, so the whole 240x320 screen is filled regardless of any earlier clip.
     */
    public static final void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);   // x,y=0, w=240, h=320
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** Returns 0 to n - 1; n must be positive. */
    public static final int random(int n) {
        return rand.nextInt(n);
    }

    /**
     * Builds "/" + name + ".png", so "wlb_Beck" becomes "/wlb_Beck.png". Returns null when the
     * image cannot be read.
     */
    public static final Image loadImage(String name) {
        return ImageLoader.loadImage("/" + name + ".png");
    }

    public static final void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 20);
    }

    /**
     * transform takes the Nokia DirectGraphics values: 0 none, 8192 mirrored left-right, 16384
     * mirrored top-bottom, 90/180/270 rotated counter-clockwise. (x, y) is the top-left corner
     * of the transformed image.
     */
    public static final void drawImage(Graphics g, Image img, int x, int y, int transform) {
        drawRegion(g, img, x, y, 0, 0, img.getWidth(), img.getHeight(), transform);
    }

    /** Draws the w x h part of img starting at (srcX, srcY), with its top-left corner at (x, y). */
    public static final void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, 20);
    }

    /**
     * Same as above, with a Nokia transform as in drawImage. The source region is picked before
     * the transform is applied.
     */
    public static final void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int transform) {
        int trans;
        switch (transform) {
        case 8192:
            trans = Sprite.TRANS_MIRROR;
            break;
        case 16384:
            trans = Sprite.TRANS_MIRROR_ROT180;
            break;
        // Nokia turns counter-clockwise, Sprite clockwise.
        case 90:
            trans = Sprite.TRANS_ROT270;
            break;
        case 180:
            trans = Sprite.TRANS_ROT180;
            break;
        case 270:
            trans = Sprite.TRANS_ROT90;
            break;
        default:
            trans = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, srcX, srcY, w, h, trans, x, y, 20);
    }

    /**
     * img is a strip of cellW x cellH cells: digits 0-9 in cells 0-9, '+' in cell 10 and '-' in
     * cell 11, with one such row per colour (row picks it). The digits of |value| are drawn; the
     * sign only when showSign is set. align 0 puts the left edge, 1 the centre and 2 the right
     * edge of the number at x.
     */
    public static final void drawDigits(Graphics g, Image img, int value, int x, int y, int cellW, int cellH, int row, boolean showSign, int align) {
        String digits = String.valueOf(Math.abs(value));
        int count = digits.length() + (showSign ? 1 : 0);
        if (align == 1) {
            x -= count * cellW / 2;
        } else if (align == 2) {
            x -= count * cellW;
        }
        int srcY = row * cellH;
        if (showSign) {
            drawRegion(g, img, x, y, (value < 0 ? 11 : 10) * cellW, srcY, cellW, cellH);
            x += cellW;
        }
        for (int i = 0; i < digits.length(); i++) {
            drawRegion(g, img, x + i * cellW, y, (digits.charAt(i) - '0') * cellW, srcY, cellW, cellH);
        }
    }

    public static final void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Draws text in fillColor over four copies in outlineColor offset by one pixel. */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int fillColor, int outlineColor, int anchor) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws only an outline, thickness pixels wide, in color; the text drawn next at the same spot
     * fills it.
     */
    public static final void drawTextOutline(Graphics g, String text, int x, int y, int color, int thickness, int anchor) {
        g.setFont(font);
        g.setColor(color);
        for (int dy = -thickness; dy <= thickness; dy++) {
            for (int dx = -thickness; dx <= thickness; dx++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
    }

    /**
     * Draws text shaded from topColor down to bottomColor, in `bands` horizontal bands (at least
     * 2) of one colour each. anchor must be a TOP anchor. The clip is restored afterwards.
     */
    public static final void drawShadedText(Graphics g, String text, int x, int y, int topColor, int bottomColor, int bands, int anchor) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        int bandH = (fontHeight + bands - 1) / bands;
        g.setFont(font);
        for (int i = 0; i < bands; i++) {
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(clipX, y + i * bandH, clipW, bandH);
            g.setColor(blend(topColor >> 16 & 0xff, bottomColor >> 16 & 0xff, i, bands - 1) << 16
                    | blend(topColor >> 8 & 0xff, bottomColor >> 8 & 0xff, i, bands - 1) << 8
                    | blend(topColor & 0xff, bottomColor & 0xff, i, bands - 1));
            g.drawString(text, x, y, anchor);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private static int blend(int from, int to, int step, int steps) {
        return from + (to - from) * step / steps;
    }

    public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /** Like Graphics.drawRect, the outline covers w + 1 by h + 1 pixels. */
    public static final void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** argb carries the alpha in its top byte; the rectangle is blended over what is drawn. */
    public static final void fillRectAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        // A one-row image drawn h times needs only w pixels of memory. Going through drawImage
        // rather than drawRGB also keeps the clip and translation, which drawRGB ignores on some
        // implementations (microemu among them).
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, 20);
        }
    }
}
