package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends GameTestBase {

    /** Pages the dialog shown until it closes or the screen changes. */
    static void pageDialog() throws InterruptedException {
        int s = GameState.screen;
        for (int i = 0; i < 40 && state.dialogActive && GameState.screen == s; i++) {
            press(GameCanvas.KEY_NUM5);
        }
        frames(25);
    }

    /** Wins the hand and pages its win dialog. */
    static void winHand() throws Exception {
        playHand(true);
        press(-7);
        frames(20);
        pageDialog();
    }

    /**
     * Plays the hand to its end, through to the results panel: the side that should win is left
     * one card and leads, and the player plays hints or passes.
     */
    static void playHand(boolean win) throws Exception {
        boolean cut = false;
        for (int i = 0; i < 1500 && state.battlePhase != 7; i++) {
            if (state.messageShown) {
                press(GameCanvas.KEY_NUM5);
            }
            if (state.battlePhase == 3 && state.currentTurn == 0 && !state.bidFinished && !state.showBidChoice) {
                press(GameCanvas.KEY_NUM5);
            }
            if (state.battlePhase == 5 && !cut) {
                int seat = win ? 0 : state.landlordSeat == 0 ? 1 : state.landlordSeat;
                Player p = state.players[seat];
                p.cards = new int[] {p.cards[p.cardCount - 1]};
                p.cardCount = 1;
                p.dealtCount = 1;
                if (seat == 0) {
                    state.selectedCards = new boolean[1];
                    state.selectedSlot = 0;
                }
                // It leads before the landlord's first play, so that nothing else decides the hand.
                state.currentTurn = seat;
                cut = true;
            }
            if (state.battlePhase == 5 && state.currentTurn == 0 && !state.waiting) {
                press(GameCanvas.KEY_NUM0);
                press(GameCanvas.KEY_NUM5);
                if (state.currentTurn == 0) {
                    press(GameCanvas.KEY_NUM9);
                }
            }
            paintedFrames(1);
        }
        assertEquals(7, state.battlePhase);
        assertEquals(win, state.playerWon);
        paintedFrames(20);
        assertTrue(state.showResults);
    }

    @Test
    public void storyFromOpeningSceneThroughALossAndAWin() throws Exception {
        toMainMenu();
        press(GameCanvas.KEY_NUM5);
        waitScreen(4);
        assertEquals(1, state.stageMode);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        assertTrue(state.confirming);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        assertTrue(state.confirmShown);
        // Other keys on the prompt leave it up, and the right soft key still closes it.
        press(-2);
        press(GameCanvas.KEY_NUM5);
        press(-7);
        assertFalse(state.confirmShown);
        press(GameCanvas.KEY_NUM5);
        assertTrue(state.confirmShown);
        press(-6);
        waitScreen(14);
        assertTrue(state.dialogActive);
        assertEquals(0, state.chapter);

        // The opening scene pages to its end and loads the first stage.
        pageDialog();
        waitScreen(3);
        assertTrue(state.dialogActive);
        assertEquals(2, state.players[1].characterId);
        pageDialog();
        assertFalse(state.dialogActive);
        assertTrue(state.phaseDone);

        // A loss goes back to the map to try again.
        playHand(false);
        press(-7);
        waitScreen(5);
        for (int i = 0; i < 60 && state.subState != 2; i++) {
            frames(1);
        }
        assertEquals(2, state.subState);
        press(GameCanvas.KEY_NUM5);
        assertEquals(4, state.subState);
        assertEquals(0, state.stageIndex);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        assertEquals(4, state.dialogType);
        assertTrue(state.messageShown);
        press(-1);
        press(GameCanvas.KEY_NUM5);
        waitScreen(3);

        // A win plays the win dialog and moves the progress on to the next stage.
        pageDialog();
        playHand(true);
        press(-7);
        frames(20);
        assertTrue(state.dialogActive);
        assertEquals(state.winDialogStart, state.dialogLine);
        pageDialog();
        waitScreen(3);
        assertEquals(1, state.chapter);
        assertEquals(1, state.stageIndex);
        assertEquals(4, state.players[1].characterId);

        GameState restarted = new GameState();
        GameState.instance = state;
        assertEquals(1, restarted.chapter);

        // An earlier stage won again once the progress has reached the last goes on to the next
        // stage and keeps the progress.
        pageDialog();
        state.chapter = 5;
        winHand();
        waitScreen(3);
        assertEquals(5, state.chapter);
        assertEquals(2, state.stageIndex);

        // The last stage's dialog pages to its end; winning the stage plays the ending scene,
        // which leads back to the main menu.
        pageDialog();
        state.stageIndex = 4;
        winHand();
        waitScreen(3);
        assertEquals(5, state.stageIndex);
        pageDialog();
        assertFalse(state.dialogActive);
        winHand();
        waitScreen(15);
        assertTrue(state.dialogActive);
        assertEquals(0, state.chapter);
        pageDialog();
        waitScreen(2);
        assertEquals(2, GameState.screen);
    }
}
