/*
 * Unit tests of Rules that need no emulator. They cover hand classification, which play beats
 * which, the computer's lead and follow choices, and its bidding. The deck count lives in the
 * static fields GameState.suitCount and firstSpecialCard. Each test therefore starts with one deck
 * and puts the old values back afterwards, so that other tests are not affected.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    private int savedSuits, savedSpecial;

    @Before
    public void oneDeck() {
        savedSuits = GameState.suitCount;
        savedSpecial = GameState.firstSpecialCard;
        decks(1);
    }

    @After
    public void restore() {
        GameState.suitCount = savedSuits;
        GameState.firstSpecialCard = savedSpecial;
    }

    /**
     * One deck gives suitCount 4 and firstSpecialCard 53; two decks give 8 and 105.
     */
    private static void decks(int d) {
        GameState.suitCount = 4 * d;
        GameState.firstSpecialCard = 52 * d + 1;
    }

    /**
     * Card codes start at 1: with one deck, rank 5 suit 2 is 5 × 4 + 2 + 1 = 23.
     */
    private static int card(int rank, int suit) {
        return rank * GameState.suitCount + suit + 1;
    }

    /** Cards of the given values (13 small joker, 14 big joker), suits taken in turn. */
    private static int[] of(int[] values) {
        int[] used = new int[15];
        int[] res = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            // Jokers are rank 13, and each joker value takes its own block of suitCount / 4 suits.
            // With one deck, the small joker is 13 × 4 + 0 + 1 = 53 and the big joker is 54. With
            // two decks, the small jokers are 105 and 106 and the big jokers are 107 and 108.
            res[i] = v < 13 ? card(v, used[v]++) : card(13, (v - 13) * GameState.suitCount / 4 + used[v]++);
        }
        return res;
    }

    /**
     * classify returns {type, rank, card count}; the rank is the deciding value, such as the
     * higher triple of a plane.
     */
    private static void type(int type, int rank, int[] values) {
        assertArrayEquals(new int[] {type, rank, values.length}, Rules.classify(of(values)));
    }

    @Test
    public void classifiesEachType() {
        type(Rules.SINGLE, 14, new int[] {14});
        type(Rules.PAIR, 5, new int[] {5, 5});
        type(Rules.TRIPLE, 0, new int[] {0, 0, 0});
        // Card order does not matter: {2, 0, 2, 2} still ranks on the triple 2.
        type(Rules.TRIPLE_ONE, 2, new int[] {2, 0, 2, 2});
        type(Rules.TRIPLE_PAIR, 2, new int[] {2, 2, 2, 9, 9});
        type(Rules.STRAIGHT, 11, new int[] {7, 8, 9, 10, 11});
        type(Rules.PAIRS, 3, new int[] {1, 1, 2, 2, 3, 3});
        type(Rules.PLANE, 1, new int[] {0, 0, 0, 1, 1, 1});
        type(Rules.PLANE_ONES, 5, new int[] {4, 4, 4, 5, 5, 5, 0, 12});
        type(Rules.PLANE_PAIRS, 5, new int[] {4, 4, 4, 5, 5, 5, 0, 0, 12, 12});
        type(Rules.FOUR_TWO, 6, new int[] {6, 6, 6, 6, 0, 1});
        type(Rules.FOUR_TWO, 6, new int[] {6, 6, 6, 6, 0, 0, 1, 1});
        type(Rules.BOMB, 12, new int[] {12, 12, 12, 12});
        type(Rules.ROCKET, 14, new int[] {13, 14});
        assertTrue(Rules.isBomb(of(new int[] {13, 14})));
        assertFalse(Rules.isBomb(of(new int[] {3, 3, 3})));
    }

    @Test
    public void rejectsIllegalCards() {
        // Empty input, runs that reach value 12, four-card runs, two pairs, and a plane whose
        // extra cards include four of a kind are all refused.
        assertNull(Rules.classify(new int[0]));
        assertNull(Rules.classify(of(new int[] {8, 9, 10, 11, 12})));
        assertNull(Rules.classify(of(new int[] {0, 1, 2, 3})));
        assertNull(Rules.classify(of(new int[] {0, 0, 1, 1})));
        assertNull(Rules.classify(of(new int[] {0, 0, 0, 1, 1, 1, 1, 2})));
        decks(2);
        // With two decks, one small and one big joker is not a rocket. Two small jokers form a
        // pair, five of a kind is a bomb, and the rocket needs all four jokers.
        assertNull(Rules.classify(of(new int[] {13, 14})));
        assertNull(Rules.classify(of(new int[] {13, 13, 14})));
        type(Rules.PAIR, 13, new int[] {13, 13});
        type(Rules.BOMB, 0, new int[] {0, 0, 0, 0, 0});
        type(Rules.ROCKET, 14, new int[] {13, 13, 14, 14});
    }

    @Test
    public void beatsByTypeLengthAndBombs() {
        int[] bomb3 = of(new int[] {0, 0, 0, 0});
        // A play must match the type and card count of the one before and rank higher. A bomb
        // beats any non-bomb, a higher bomb beats a lower one, and the rocket beats bombs.
        assertTrue(Rules.beats(of(new int[] {6}), of(new int[] {5})));
        assertFalse(Rules.beats(of(new int[] {5}), of(new int[] {5})));
        assertFalse(Rules.beats(of(new int[] {6, 6}), of(new int[] {5})));
        assertFalse(Rules.beats(of(new int[] {1, 2, 3, 4, 5, 6}), of(new int[] {0, 1, 2, 3, 4})));
        assertTrue(Rules.beats(bomb3, of(new int[] {12, 12})));
        assertTrue(Rules.beats(of(new int[] {1, 1, 1, 1}), bomb3));
        assertFalse(Rules.beats(bomb3, of(new int[] {1, 1, 1, 1})));
        assertTrue(Rules.beats(of(new int[] {13, 14}), of(new int[] {12, 12, 12, 12})));
        assertFalse(Rules.beats(bomb3, of(new int[] {13, 14})));
        // With no previous play, any legal play leads; an illegal play such as {3, 4} is refused
        // even against an empty array.
        assertTrue(Rules.beats(of(new int[] {3}), null));
        assertFalse(Rules.beats(of(new int[] {3, 4}), new int[0]));
        decks(2);
        // With two decks, a five-card bomb of value 0 beats a four-card bomb of 12, so more cards
        // outrank a higher value.
        assertTrue(Rules.beats(of(new int[] {0, 0, 0, 0, 0}), of(new int[] {12, 12, 12, 12})));
        assertTrue(Rules.beats(of(new int[] {13, 13, 14, 14}), of(new int[] {12, 12, 12, 12, 12, 12, 12, 12})));
    }

    private static int[] play(int[] hand, int[] last, boolean partner) {
        return Rules.choosePlay(of(hand), last == null ? null : of(last), partner);
    }

    @Test
    public void leadsTheLowestGroup() {
        // Leads take the lowest group. Triples carry the lowest single left over, or else the
        // lowest pair. The bomb {4, 4, 4, 4} is led before the jokers.
        assertArrayEquals(of(new int[] {2}), play(new int[] {9, 2, 5, 5}, null, false));
        assertArrayEquals(of(new int[] {0, 0, 0, 3}), play(new int[] {0, 0, 0, 3, 5, 5, 5, 7, 7}, null, false));
        assertArrayEquals(of(new int[] {0, 0, 0, 7, 7}), play(new int[] {0, 0, 0, 5, 5, 5, 7, 7}, null, false));
        assertArrayEquals(of(new int[] {4, 4, 4, 4}), play(new int[] {13, 4, 4, 4, 4, 14}, null, false));
    }

    @Test
    public void followsLowestOrPasses() {
        // Against a 1 it plays 7 rather than split the pair of 5s, and against 4,4 it plays 6,6
        // rather than break the triple 5.
        assertArrayEquals(of(new int[] {7}), play(new int[] {5, 5, 7, 9}, new int[] {1}, false));
        assertArrayEquals(of(new int[] {6, 6}), play(new int[] {0, 5, 5, 5, 6, 6, 9}, new int[] {4, 4}, false));
        assertArrayEquals(of(new int[] {1, 2, 3, 4, 5}), play(new int[] {1, 2, 3, 4, 5, 6, 6}, new int[] {0, 1, 2, 3, 4}, false));
        assertArrayEquals(of(new int[] {6, 6, 6, 8}), play(new int[] {0, 0, 6, 6, 6, 8}, new int[] {2, 2, 2, 5}, false));
        assertNull(play(new int[] {0, 1, 2}, new int[] {12}, false));
        assertNull(play(new int[] {0, 1, 1, 1, 1}, new int[] {13, 14}, false));
        // With the partner flag set it passes with {5, 9} but still plays its only card, 9.
        assertNull(play(new int[] {5, 9}, new int[] {1}, true));
        assertArrayEquals(of(new int[] {9}), play(new int[] {9}, new int[] {1}, true));
    }

    @Test
    public void usesBombsOnlyWhenNeeded() {
        // A bomb is spent only when no plain card beats: 9 answers 8, but the four 5s answer 10.
        // The rocket answers a bomb, and a 12 is played on 11 rather than the rocket.
        assertArrayEquals(of(new int[] {9}), play(new int[] {5, 5, 5, 5, 9}, new int[] {8}, false));
        assertArrayEquals(of(new int[] {5, 5, 5, 5}), play(new int[] {5, 5, 5, 5, 9}, new int[] {10}, false));
        assertArrayEquals(of(new int[] {13, 14}), play(new int[] {0, 13, 14}, new int[] {12, 12, 12, 12}, false));
        assertArrayEquals(of(new int[] {12}), play(new int[] {0, 12, 13, 14}, new int[] {11}, false));
    }

    @Test
    public void bidsByHandStrength() {
        int[] strong = {13, 14, 12, 12, 3, 3, 3, 3, 0, 1, 2, 4, 5, 6, 7, 8, 9};
        int[] weak = {0, 0, 1, 2, 3, 4, 4, 5, 6, 7, 7, 8, 9, 9, 10, 10, 11};
        // The strong hand bids 3 from an open table but passes once the bid is already 3; the fair
        // hand bids 1 only while the current bid is 0.
        assertEquals(3, Rules.chooseBid(of(strong), 0));
        assertEquals(0, Rules.chooseBid(of(strong), 3));
        assertEquals(0, Rules.chooseBid(of(weak), 0));
        int[] fair = {14, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3};
        assertEquals(1, Rules.chooseBid(of(fair), 0));
        assertEquals(0, Rules.chooseBid(of(fair), 1));
    }
}
