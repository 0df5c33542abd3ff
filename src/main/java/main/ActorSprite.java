/*
 * An Effect sprite whose init also sets whether it is shown.
 */
package main;

public final class ActorSprite extends Effect {

    final void init(int x, int y, short type, short action, boolean flip, boolean visible, int index) {
        init(x, y, type, action, flip, index);
        // Set after init, because init replaces flags with a new array.
        flags[3] = visible;
    }
}
