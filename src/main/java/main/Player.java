package main;

/**
 * One seat at the table: its hand, its bid and its skills. Seat 0 is the human player.
 */
public final class Player {
    byte characterId;
    int[] cards = new int[0];
    int cardCount;
    int dealtCount;
    int bid;
    boolean passed;
    int status;
    byte[] skills;
    int[] skillCosts;
    int[] targetMasks;
    int energy;
    int skillPoints;
    int baseScore;
    int bonus;
    int total;
    int mapId;
    int mustPass;
    private int statusTicks;

    Player(byte characterId) {
        this.characterId = characterId;
    }

    /** Per-frame step: the playing pose (status 1) settles back to idle after a few frames. */
    public void update() {
        if (status == 1 && ++statusTicks > 10) {
            status = 0;
            statusTicks = 0;
        }
    }

    /** Drops the hand. */
    public void release() {
        cards = new int[0];
        cardCount = 0;
        dealtCount = 0;
    }
}
