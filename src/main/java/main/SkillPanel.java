package main;

/**
 * The skill panel of one level, opened with the main menu. Nothing draws it; it only counts ticks.
 */
public final class SkillPanel {
    private int level;
    private int tick;

    final void load(int level) {
        this.level = level;
        tick = 0;
    }

    final void update() {
        tick++;
    }

    final void release() {
        level = 0;
        tick = 0;
    }
}
