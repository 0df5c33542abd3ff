package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillTest extends GameTestBase {

    /** Plays on until it is the player's turn in the play phase. */
    static void toPlayerTurn() throws InterruptedException {
        for (int i = 0; i < 600 && !(state.battlePhase == 5 && state.currentTurn == 0 && !state.waiting); i++) {
            if (state.messageShown) {
                press(GameCanvas.KEY_NUM5);
            } else if (state.battlePhase == 3 && state.currentTurn == 0 && !state.bidFinished) {
                press(GameCanvas.KEY_NUM5);
            }
            frames(1);
        }
    }

    static void waitCutIn() throws InterruptedException {
        for (int i = 0; i < 60 && !state.messageShown; i++) {
            frames(1);
        }
        assertEquals(9, state.dialogType);
    }

    @Test
    public void skillsOfEachKindTakeEffect() throws Exception {
        GameState2.skillsOpened = true;
        // Role 3 has the skills 5 (a choice), 9 (no target) and 15 (a target).
        toFreeModeHand(3);
        assertEquals(3, state.characterIndex);
        toPlayerTurn();
        assertEquals(5, state.players[0].skills[0]);

        // An unusable skill is refused: no points.
        state.players[0].skillPoints = 0;
        press(-7);
        assertTrue(state.skillMenuOpen);
        assertFalse(state.canUseSkill((byte) 0, (byte) 0));
        press(GameCanvas.KEY_NUM5);
        press(GameCanvas.KEY_NUM5);
        assertFalse(state.messageShown);

        // A choice: halve the stake.
        state.players[0].skillPoints = 3;
        press(GameCanvas.KEY_NUM5);
        assertEquals(8, state.dialogType);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        assertFalse(state.skillMenuOpen);
        waitCutIn();
        assertEquals(5, state.baseStake);
        assertEquals(1, state.players[0].skillPoints);
        press(GameCanvas.KEY_NUM5);

        // No target: swap the two lowest cards with the next seat, after the yes/no box; a seat
        // left one card swaps that one, and the box shows the pair.
        state.players[0].skillPoints = 3;
        int lowest = state.players[0].cards[0];
        Player next = state.players[1];
        int[] rest = next.cards;
        next.cards = new int[] {next.cards[next.cardCount - 1]};
        next.cardCount = 1;
        next.dealtCount = 1;
        press(-7);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        press(GameCanvas.KEY_NUM5);
        assertEquals(6, state.dialogType);
        press(GameCanvas.KEY_NUM5);
        waitCutIn();
        assertEquals(9, state.eventType);
        assertTrue(state.players[0].cards[0] != lowest || state.otherEventCards[0] != lowest);
        assertEquals(1, state.otherEventCards.length);
        assertEquals(1, next.cardCount);
        paintedFrames(1);
        press(GameCanvas.KEY_NUM5);
        // The seat gets the rest of its hand back, so that the hand goes on.
        rest[rest.length - 1] = next.cards[0];
        Rules.sort(rest);
        next.cards = rest;
        next.cardCount = next.dealtCount = rest.length;

        // A target: seat 1 must pass twice.
        state.players[0].skillPoints = 3;
        press(-7);
        press(-1);
        assertEquals(2, state.skillCursor);
        press(GameCanvas.KEY_NUM5);
        press(GameCanvas.KEY_NUM5);
        assertEquals(7, state.dialogType);
        press(GameCanvas.KEY_NUM5);
        waitCutIn();
        assertEquals(1, state.targetPlayer);
        assertEquals(2, state.players[1].mustPass);
        press(GameCanvas.KEY_NUM5);

        // A computer seat's skill shows its box too; a hand that ends first is followed by the next.
        boolean seen = false;
        for (int i = 0; i < 3000 && !seen; i++) {
            for (int s = 1; s < state.playerCount; s++) {
                state.players[s].skillPoints = 3;
            }
            seen = state.messageShown && state.dialogType == 9 && state.actingPlayer != 0;
            if (!seen && state.showResults) {
                press(-7);
            }
            if (!seen && state.battlePhase == 3 && state.currentTurn == 0 && !state.bidFinished) {
                press(GameCanvas.KEY_NUM5);
            }
            if (!seen && state.currentTurn == 0 && !state.waiting && state.battlePhase == 5) {
                press(GameCanvas.KEY_NUM0);
                press(GameCanvas.KEY_NUM5);
                if (state.currentTurn == 0) {
                    press(GameCanvas.KEY_NUM9);
                }
            }
            frames(1);
        }
        assertTrue(seen);
    }

    @Test
    public void shopAttemptsEndUnpaidAndGrantNothing() throws Exception {
        toFreeModeHand(3);
        GameState2.skillsOpened = false;
        press(-6);
        assertEquals(8, GameState.screen);
        // The pause menu as written lists and selects entries 1 to 4 only; the shop is entry 0,
        // where the cursor stands on entering the menu, before the first paint moves it to 1.
        // The cursor is held there while the key is down, as a late paint may come between.
        canvas.keyPressed(GameCanvas.KEY_NUM5);
        for (int i = 0; i < 400; i++) {
            state.cursor = 0;
            Thread.sleep(1);
        }
        canvas.keyReleased(GameCanvas.KEY_NUM5);
        assertEquals(16, GameState.screen);
        press(GameCanvas.KEY_NUM5);
        frames(10);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        frames(10);
        assertFalse(GameState2.skillsOpened);
        assertFalse(GameState2.skillsRecharged);
        press(-7);
        assertEquals(8, GameState.screen);
        press(-7);
        assertEquals(3, GameState.screen);
        assertTrue(cMIDlet.running);
    }
}
