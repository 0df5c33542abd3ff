/*
 * The right soft key on the sound prompt leaves sound off and reaches the main menu. From there
 * the cursor wraps both ways: -3 from entry 0 goes to 6, and -4 from 6 goes back to 0. Entry 0
 * opens screen 4, and -7 returns. After hideNotify the menu still shows and still answers keys,
 * and the app keeps running.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startsAtSoundPromptAndReachesModeScreen() throws Exception {
        frames(3);
        assertEquals(0, GameState.screen);
        press(-7);
        assertFalse(GameState.soundEnabled);
        waitScreen(2);
        assertEquals(2, GameState.screen);
        press(-3);
        assertEquals(6, state.cursor);
        press(-4);
        assertEquals(0, state.cursor);
        press(GameCanvas.KEY_NUM5);
        waitScreen(4);
        assertEquals(4, GameState.screen);
        press(-7);
        waitScreen(2);
        assertEquals(2, GameState.screen);

        canvas.hideNotify();
        frames(3);
        assertEquals(2, GameState.screen);
        press(GameCanvas.KEY_NUM5);
        frames(2);
        press(-4);
        assertEquals(1, state.cursor);
        assertTrue(cMIDlet.running);
    }
}
