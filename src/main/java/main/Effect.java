package main;

/**
 * An animated sprite of one level type; ActorSprite and ItemSprite are the same sprite.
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

    final void init(int i, int j, short word0, short word1, boolean flag, int k) {
        x = i;
        y = j;
        type = word0;
        index = k;
        flags = new boolean[4];
        flags[0] = flag;
        anim = GameCanvas.stages[word0];
        setAction(word1, 0);
    }

    // Restarts at the first step of action i. A negative tick j holds that step.
    final void setAction(int i, int j) {
        action = i;
        step = 0;
        tick = j;
        finished = false;
        frame = anim.getFrame(i, 0) & 0xff;
    }
}
