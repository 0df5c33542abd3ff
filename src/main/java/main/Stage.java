package main;

/**
 * One stage of the story map: whether it can be entered, and the map id its players are given.
 */
public final class Stage {
    boolean unlocked;
    int mapId;
}
