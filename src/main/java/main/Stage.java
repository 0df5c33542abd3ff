package main;

/**
 * One stage of the story map: whether it can be entered, and the score its opponents start from.
 */
public final class Stage {
    boolean unlocked;
    int mapId;
}
