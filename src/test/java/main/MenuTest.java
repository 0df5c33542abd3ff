/*
 * Covers the settings, help, about and ranking screens reached from the main menu. It also checks
 * what a freshly built GameState reads back from storage.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameTestBase {

    @Test
    public void settingsToggleAndSurviveARestart() throws Exception {
        openMenuEntry(2);
        assertEquals(9, GameState.screen);
        // The first -2 press lands on the speech toggle, which starts on; two more -2 presses
        // reach the skills toggle.
        press(-2);
        assertTrue(state.speechEnabled);
        press(GameCanvas.KEY_NUM5);
        assertFalse(state.speechEnabled);
        press(-2);
        press(-2);
        press(GameCanvas.KEY_NUM5);
        assertFalse(state.skillsEnabled);
        press(-7);
        // Leaving keeps the menu cursor on the entry that was opened.
        assertEquals(2, GameState.screen);
        assertEquals(2, state.cursor);

        // Building a new model reloads the stored settings. The static instance is then set back,
        // so later steps keep working on the running model.
        GameState restarted = new GameState();
        GameState.instance = state;
        assertFalse(restarted.speechEnabled);
        assertFalse(restarted.skillsEnabled);
        assertTrue(restarted.hintsEnabled);
    }

    @Test
    public void helpAndAboutPageThroughTheirTexts() throws Exception {
        openMenuEntry(4);
        assertEquals(10, GameState.screen);
        assertEquals(4, state.listCount);
        // Help has 4 pages: index 0 → 2 after two -4 presses, then -3 goes back to 1.
        press(-4);
        press(-4);
        assertEquals(2, state.listIndex);
        press(-3);
        assertEquals(1, state.listIndex);
        press(-7);
        assertEquals(4, state.cursor);

        openMenuEntry(5);
        assertEquals(11, GameState.screen);
        assertEquals(2, state.listCount);
        // About has 2 pages, and two -4 presses leave the index at 1, so paging stops on the last
        // page.
        press(-4);
        press(-4);
        assertEquals(1, state.listIndex);
        press(-7);
        assertEquals(2, GameState.screen);
    }

    @Test
    public void rankingShowsStoredHighScores() throws Exception {
        // The score is stored, then cleared in memory, so the 70 seen on the ranking screen must
        // come from storage.
        state.freeHighScore = 70;
        state.store((byte) 2);
        state.freeHighScore = 0;
        openMenuEntry(3);
        assertEquals(13, GameState.screen);
        assertEquals(70, state.freeHighScore);
        press(-2);
        assertEquals(1, state.cursor);
        press(-7);
        assertEquals(2, GameState.screen);
        assertNull(state.rankingItems);
    }
}
