package main;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation: the frames and actions read from /anim/N.anim, drawn from the sheet
 * /mapActor/mapActorN.png. The file is big-endian, as DataInputStream reads it:
 *
 *   u8 F                          number of frames
 *   F times: s16 sx, sy, w, h     source rectangle of the frame in the sheet
 *            s16 dx, dy           offset of its top-left corner from the point it is drawn at
 *   u8 A                          number of actions
 *   A times: u8 S                 number of steps of the action
 *            S times: u8 frame    frame shown by the step
 *                     u8 ticks    how many ticks the step lasts
 *
 * A flipped frame is mirrored about the drawing point.
 */
public final class Level {
    Image image;
    int[] stepCounts;
    private int index;
    private short[] rects;
    private byte[][] frames;
    private byte[][] durations;

    final void load(DataInputStream datainputstream, int i) throws IOException {
        index = i;
        int j = datainputstream.readUnsignedByte();
        rects = new short[j * 6];
        for (int k = 0; k < rects.length; k++)
            rects[k] = datainputstream.readShort();

        j = datainputstream.readUnsignedByte();
        stepCounts = new int[j];
        frames = new byte[j][];
        durations = new byte[j][];
        for (int k = 0; k < j; k++) {
            int l = datainputstream.readUnsignedByte();
            stepCounts[k] = l;
            frames[k] = new byte[l];
            durations[k] = new byte[l];
            for (int i1 = 0; i1 < l; i1++) {
                frames[k][i1] = datainputstream.readByte();
                durations[k][i1] = datainputstream.readByte();
            }
        }
    }

    // Takes the sheet the canvas has just put in images[index].
    final void loadImage() {
        image = GameCanvas.images[index];
    }

    // Reloads the sheet by itself, for a sprite drawn after its sheet was freed.
    final void load(int i) {
        image = GameCanvas.loadImage((new StringBuffer("mapActor/mapActor")).append(i).toString());
    }

    final void draw(int i, int j, boolean flag, boolean flag1, int k) {
        if (image == null || k < 0 || k * 6 >= rects.length)
            return;
        k *= 6;
        int w = rects[k + 2];
        int h = rects[k + 3];
        int x = flag ? i - rects[k + 4] - w : i + rects[k + 4];
        int y = flag1 ? j - rects[k + 5] - h : j + rects[k + 5];
        int t = Sprite.TRANS_NONE;
        if (flag && flag1)
            t = Sprite.TRANS_ROT180;
        else if (flag)
            t = Sprite.TRANS_MIRROR;
        else if (flag1)
            t = Sprite.TRANS_MIRROR_ROT180;
        GameCanvas.graphics.drawRegion(image, rects[k], rects[k + 1], w, h, t, x, y, Graphics.TOP | Graphics.LEFT);
    }

    final int getDuration(int i, int j) {
        return durations[i][j] & 0xff;
    }

    final byte getFrame(int i, int j) {
        return frames[i][j];
    }
}
