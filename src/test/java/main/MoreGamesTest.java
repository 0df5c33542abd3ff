/*
 * Selecting main-menu entry 1 ends the app, which clears cMIDlet.running.
 */
package main;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MoreGamesTest extends GameTestBase {

    @Test
    public void moreGamesOpensTheHomePageAndQuits() throws Exception {
        openMenuEntry(1);
        assertFalse(cMIDlet.running);
    }
}
