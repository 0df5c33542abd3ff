/*
 * Drives one whole free-mode hand through key presses only, as a player would. It picks free mode
 * on screen 4, goes through screen 6 to the table on screen 3, and checks the deal. It then bids,
 * plays or passes each turn until phase 7, and checks the results panel. decks() sets the deck
 * count, and a subclass returning 2 runs the same path with four seats. All checks read the
 * running model through the shared static state of GameTestBase.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeModeTest extends GameTestBase {

    /** The number of decks this class plays with. */
    int decks() {
        return 1;
    }

    /** Waits for the player's turn in the given phase, up to about 30 seconds. */
    static boolean waitTurn(int phase) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (state.battlePhase == 7) {
                return false;
            }
            if (state.messageShown) {
                // A computer seat's skill shows its event box until the player closes it.
                press(GameCanvas.KEY_NUM5);
            }
            // In the bid phase it also requires that bidding is still open and no bid choice is
            // showing, so that the bid buttons are live.
            if (state.battlePhase == phase && state.currentTurn == 0 && !state.waiting
                    && (phase != 3 || !state.bidFinished && !state.showBidChoice)) {
                return true;
            }
            frames(1);
        }
        return false;
    }

    @Test
    public void playsWholeHandsInFreeMode() throws Exception {
        toMainMenu();
        press(GameCanvas.KEY_NUM5);
        waitScreen(4);
        // With two decks one extra -4 press comes first; in both cases the following presses must
        // leave stageMode at 2.
        if (decks() == 2) {
            press(-4);
        }
        press(-2);
        press(-4);
        assertEquals(2, state.stageMode);
        press(GameCanvas.KEY_NUM5);
        press(GameCanvas.KEY_NUM5);
        waitScreen(6);
        press(-6);
        waitScreen(3);
        // One deck seats three players and two decks seat four.
        assertEquals(2 + decks(), state.playerCount);
        for (int i = 0; i < 200 && state.battlePhase < 3; i++) {
            frames(1);
        }
        for (int i = 0; i < state.playerCount; i++) {
            // 3 × 17 + 3 bottom cards = 54 cards for one deck; 4 × 25 + 8 = 108 for two.
            assertEquals(decks() == 1 ? 17 : 25, state.players[i].cardCount);
        }
        assertEquals(decks() == 1 ? 3 : 8, state.bottomCards.length);

        // Bid 3 to become the landlord, unless a computer seat already bid 3.
        if (waitTurn(3)) {
            // The buttons are laid out for no bid and each bid above the current one.
            assertEquals(4 - state.currentBid, state.bidOptionCount);
            press(-4);
            press(-4);
            press(-4);
            assertEquals(3, state.selectedSlot);
            press(GameCanvas.KEY_NUM5);
        }
        // Waits for the play phase, closing any skill boxes on the way.
        for (int i = 0; i < 400 && state.battlePhase < 5; i++) {
            if (state.messageShown) {
                press(GameCanvas.KEY_NUM5);
            }
            frames(1);
        }
        assertTrue(state.landlordSeat >= 0);
        assertTrue(state.bottomCardsRevealed);

        // KEY_NUM0 marks cards in selectedCards. If any card is marked, KEY_NUM5 plays it and the
        // hand must shrink; otherwise KEY_NUM9 passes.
        while (waitTurn(5)) {
            int before = state.players[0].cardCount;
            press(GameCanvas.KEY_NUM0);
            boolean any = false;
            for (int i = 0; i < state.selectedCards.length; i++) {
                any |= state.selectedCards[i];
            }
            if (any) {
                press(GameCanvas.KEY_NUM5);
                assertTrue(state.players[0].cardCount < before);
            } else {
                press(GameCanvas.KEY_NUM9);
                assertTrue(state.players[0].passed);
            }
        }
        for (int i = 0; i < 30 && !state.showResults; i++) {
            frames(1);
        }
        assertEquals(7, state.battlePhase);
        assertTrue(state.showResults);
        int sum = 0;
        for (int i = 0; i < state.playerCount; i++) {
            sum += state.players[i].total;
        }
        // Scores are zero-sum across the seats.
        assertEquals(0, sum);
        assertEquals(0, state.players[state.winningSeat].cardCount);

        // The right soft key deals the next hand.
        press(-7);
        frames(5);
        assertFalse(state.showResults);
        assertNotNull(state.players[0].cards);
        assertTrue(state.battlePhase < 7);
    }
}
