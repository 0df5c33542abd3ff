/*
 * Exit, entry 6, asks on screen 86; -7 there returns to the menu, and after re-entering, -6 keeps
 * the app running and -7 ends it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest extends GameTestBase {

    @Test
    public void exitAsksThenQuitsFromTheChannelPage() throws Exception {
        openMenuEntry(6);
        assertEquals(86, GameState.screen);
        press(-7);
        waitScreen(2);
        assertEquals(2, GameState.screen);
        assertEquals(6, state.cursor);

        press(GameCanvas.KEY_NUM5);
        assertEquals(86, GameState.screen);
        press(-6);
        assertTrue(cMIDlet.running);
        press(-7);
        assertFalse(cMIDlet.running);
    }
}
