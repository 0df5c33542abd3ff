package main;

/** The same whole hand as FreeModeTest, with two decks and four players. */
public class TwoDeckTest extends FreeModeTest {

    int decks() {
        return 2;
    }
}
