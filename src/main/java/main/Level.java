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

    final void load(DataInputStream in, int type) throws IOException {
        index = type;
        int count = in.readUnsignedByte();
        rects = new short[count * 6];
        for (int k = 0; k < rects.length; k++)
            rects[k] = in.readShort();

        count = in.readUnsignedByte();
        stepCounts = new int[count];
        frames = new byte[count][];
        durations = new byte[count][];
        for (int k = 0; k < count; k++) {
            int steps = in.readUnsignedByte();
            stepCounts[k] = steps;
            frames[k] = new byte[steps];
            durations[k] = new byte[steps];
            for (int step = 0; step < steps; step++) {
                frames[k][step] = in.readByte();
                durations[k][step] = in.readByte();
            }
        }
    }

    // Takes the sheet the canvas has just put in images[index].
    final void loadImage() {
        image = GameCanvas.images[index];
    }

    // Reloads the sheet by itself, for a sprite drawn after its sheet was freed.
    final void reloadImage(int type) {
        image = GameCanvas.loadImage("mapActor/mapActor" + type);
    }

    final void draw(int x, int y, boolean flipX, boolean flipY, int frame) {
        if (image == null || frame < 0 || frame * 6 >= rects.length)
            return;
        int k = frame * 6;
        int w = rects[k + 2];
        int h = rects[k + 3];
        int left = flipX ? x - rects[k + 4] - w : x + rects[k + 4];
        int top = flipY ? y - rects[k + 5] - h : y + rects[k + 5];
        int transform = Sprite.TRANS_NONE;
        if (flipX && flipY)
            transform = Sprite.TRANS_ROT180;
        else if (flipX)
            transform = Sprite.TRANS_MIRROR;
        else if (flipY)
            transform = Sprite.TRANS_MIRROR_ROT180;
        GameCanvas.graphics.drawRegion(image, rects[k], rects[k + 1], w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    final int getDuration(int action, int step) {
        return durations[action][step] & 0xff;
    }

    final byte getFrame(int action, int step) {
        return frames[action][step];
    }
}
