package main;

public final class ItemSprite extends Effect {

    // Steps the animation like the canvas does for actors. With hold set the last step is held.
    final void update(boolean hold) {
        if (frame == -1 || tick < 0)
            return;
        if (++tick < anim.getDuration(action, step))
            return;
        tick = 0;
        if (++step >= anim.stepCounts[action]) {
            finished = true;
            if (hold) {
                step--;
                tick = -1;
                return;
            }
            step = 0;
        }
        frame = anim.getFrame(action, step) & 0xff;
    }

    final void draw(int x, int y, boolean flip) {
        anim.draw(x, y, flip, false, frame);
    }
}
