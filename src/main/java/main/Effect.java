package main;

/**
 * An animated sprite of one level type, the base of ActorSprite and ItemSprite.
 * flags[0] and flags[1] flip it horizontally and vertically, flags[3] shows it.
 */
public class Effect {
    int type;
    int index;
    int x;
    int y;
    boolean[] flags;
    Level anim;
    int action;
    int step;
    int tick;
    int frame;
    boolean finished;

    final void init(int x, int y, short type, short action, boolean flip, int index) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.index = index;
        flags = new boolean[4];
        flags[0] = flip;
        anim = GameCanvas.levels[type];
        setAction(action, 0);
    }

    // Restarts at the first step of the action. A negative tick holds that step.
    final void setAction(int action, int tick) {
        this.action = action;
        step = 0;
        this.tick = tick;
        finished = false;
        frame = anim.getFrame(action, 0) & 0xff;
    }
}
