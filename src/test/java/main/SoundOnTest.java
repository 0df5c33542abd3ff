/*
 * On the opening sound prompt, the left soft key turns sound on, starts the music (musicState 1)
 * and moves on to the main menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundOnTest extends GameTestBase {

    @Test
    public void leftSoftKeyTurnsSoundOnAndPlaysMusic() throws Exception {
        frames(3);
        press(-6);
        assertTrue(GameState.soundEnabled);
        assertEquals(1, GameState.musicState);
        waitScreen(2);
        assertEquals(2, GameState.screen);
    }
}
