package main;

public final class ActorSprite extends Effect {

    final void init(int i, int j, short word0, short word1, boolean flag, boolean flag1, int k) {
        init(i, j, word0, word1, flag, k);
        flags[3] = flag1;
    }
}
