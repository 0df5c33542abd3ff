/*
 * Stateless card logic shared by the game. value maps a card id to a rank, and every other method
 * works from counts of cards per rank. classify turns a set of cards into {type, top rank, card
 * count}, beats compares two such results, and isBomb tests for bomb or rocket. choosePlay fills a
 * per-rank wish list, picks the lowest matching card ids from a sorted copy of the hand, and
 * checks the pick with beats. The number of decks, GameState.suitCount / 4, scales bombs, the
 * rocket and bid scoring.
 */
package main;

/**
 * Card rules of the landlord game: card values, combinations, beating, and the computer's
 * simple play and bid choices. Card ids follow GameState.suitCount / firstSpecialCard.
 */
final class Rules {
    /**
     * Codes stored at index 0 of a classify result; beats and choosePlay only test them for
     * equality, so their numeric order does not rank them.
     */
    static final int SINGLE = 1;
    static final int PAIR = 2;
    static final int TRIPLE = 3;
    static final int TRIPLE_ONE = 4;
    static final int TRIPLE_PAIR = 5;
    static final int STRAIGHT = 6;
    static final int PAIRS = 7;
    static final int PLANE = 8;
    static final int PLANE_ONES = 9;
    static final int PLANE_PAIRS = 10;
    static final int FOUR_TWO = 11;
    static final int BOMB = 12;
    static final int ROCKET = 13;

    /** Rank 0..12 (3..2) for normal cards, 13 for a small joker, 14 for a big joker. */
    static int value(int card) {
        if (card < GameState.firstSpecialCard) {
            // Card ids start at 1. With suitCount 4, ids 1..4 give rank 0 and ids 5..8 give rank
            // 1.
            return (card - 1) / GameState.suitCount;
        }
        // The first suitCount / 4 ids from firstSpecialCard are small jokers, one per deck, and
        // the ids after them are big jokers.
        return card - GameState.firstSpecialCard < GameState.suitCount / 4 ? 13 : 14;
    }

    /** Sorts by value, then by id. */
    static void sort(int[] cards) {
        // Insertion sort that keeps ranks ascending and, within a rank, ids ascending, so callers
        // taking cards from the front get the lowest ids first.
        for (int i = 1; i < cards.length; i++) {
            int c = cards[i];
            int vc = value(c);
            int j = i - 1;
            while (j >= 0 && (value(cards[j]) > vc || (value(cards[j]) == vc && cards[j] > c))) {
                cards[j + 1] = cards[j];
                j--;
            }
            cards[j + 1] = c;
        }
    }

    /** {type, rank, length}, or null if the cards are no legal combination. */
    static int[] classify(int[] cards) {
        int n = cards == null ? 0 : cards.length;
        if (n == 0) {
            return null;
        }
        int decks = GameState.suitCount / 4;
        // Fifteen slots cover ranks 0..14. Every test below reads only these counts, so card order
        // in the input does not matter.
        int[] cnt = new int[15];
        for (int i = 0; i < n; i++) {
            cnt[value(cards[i])]++;
        }
        int lo = -1;
        int hi = -1;
        int distinct = 0;
        int max = 0;
        for (int v = 0; v < 15; v++) {
            if (cnt[v] > 0) {
                if (lo < 0) {
                    lo = v;
                }
                hi = v;
                distinct++;
                if (cnt[v] > max) {
                    max = cnt[v];
                }
            }
        }
        // The rocket is every joker of both kinds, for example two small and two big with two
        // decks, and nothing else.
        if (n == 2 * decks && cnt[13] == decks && cnt[14] == decks) {
            return new int[] {ROCKET, 14, n};
        }
        if (distinct == 1) {
            if (n == 1) {
                return new int[] {SINGLE, lo, n};
            }
            if (n == 2) {
                return new int[] {PAIR, lo, n};
            }
            if (n == 3) {
                return new int[] {TRIPLE, lo, n};
            }
            // With one deck a bomb is exactly four of a rank; with more decks any four or more.
            // Several equal jokers only form a pair or triple above, and larger joker groups give
            // null.
            if (lo <= 12 && (decks > 1 || n == 4)) {
                return new int[] {BOMB, lo, n};
            }
            return null;
        }
        // runs: consecutive ranks, each the same count, top at most A
        if (hi - lo + 1 == distinct && hi <= 11 && n == distinct * max) {
            // The test above holds only if every rank present has exactly max cards, since no
            // count exceeds max and the counts sum to n. For example, 5,5,6,6,7,7 gives distinct 3
            // and max 2, so PAIRS with top 7. Runs of four-card groups match none of these cases.
            if (max == 1 && n >= 5) {
                return new int[] {STRAIGHT, hi, n};
            }
            if (max == 2 && n >= 6) {
                return new int[] {PAIRS, hi, n};
            }
            if (max == 3) {
                return new int[] {PLANE, hi, n};
            }
        }
        // Counts must be 3+1 for n 4 or 3+2 for n 5; a run of two triples cannot get here because
        // it is caught as PLANE above.
        if (distinct == 2 && max == 3 && (n == 4 || n == 5)) {
            int t = cnt[lo] == 3 ? lo : hi;
            return new int[] {n == 4 ? TRIPLE_ONE : TRIPLE_PAIR, t, n};
        }
        if (max == 4 && (n == 6 || n == 8)) {
            int quads = 0;
            int pairs = 0;
            int q = 0;
            for (int v = 0; v < 15; v++) {
                if (cnt[v] == 4) {
                    quads++;
                    q = v;
                } else if (cnt[v] == 2) {
                    pairs++;
                }
            }
            // For six cards the two extra cards may be any ranks; for eight they must be two
            // pairs.
            if (quads == 1 && (n == 6 || pairs == 2)) {
                return new int[] {FOUR_TWO, q, n};
            }
        }
        // planes with wings: k consecutive triples, highest run first
        if (n >= 8 && n % 4 == 0) {
            // k triples plus k single wings. Only the triples are checked, and the highest run
            // wins, so for 20 cards this test comes before the paired-wing test.
            int k = n / 4;
            for (int t = 11; t >= k - 1; t--) {
                boolean ok = true;
                for (int v = t - k + 1; v <= t && ok; v++) {
                    ok = cnt[v] == 3;
                }
                if (ok) {
                    return new int[] {PLANE_ONES, t, n};
                }
            }
        }
        // k triples plus k pairs: every rank outside the run must hold 0 or 2 cards.
        if (n >= 10 && n % 5 == 0) {
            int k = n / 5;
            for (int t = 11; t >= k - 1; t--) {
                boolean ok = true;
                for (int v = 0; v < 15 && ok; v++) {
                    if (v >= t - k + 1 && v <= t) {
                        ok = cnt[v] == 3;
                    } else {
                        ok = cnt[v] == 0 || cnt[v] == 2;
                    }
                }
                if (ok) {
                    return new int[] {PLANE_PAIRS, t, n};
                }
            }
        }
        return null;
    }

    /** True if play is legal and beats last (or last is empty). */
    static boolean beats(int[] play, int[] last) {
        int[] p = classify(play);
        if (p == null) {
            return false;
        }
        if (last == null || last.length == 0) {
            return true;
        }
        int[] l = classify(last);
        // A rocket cannot be beaten, and an illegal last play cannot be answered either.
        if (l == null || l[0] == ROCKET) {
            return false;
        }
        if (p[0] == ROCKET) {
            return true;
        }
        if (p[0] == BOMB) {
            // A bomb beats any non-bomb; bomb against bomb, more cards win first, then the higher
            // rank.
            return l[0] != BOMB || p[2] > l[2] || (p[2] == l[2] && p[1] > l[1]);
        }
        // Otherwise the type and card count must match, so a 5-card straight never answers a
        // 6-card one.
        return p[0] == l[0] && p[2] == l[2] && p[1] > l[1];
    }

    /** True for a bomb or the rocket. */
    static boolean isBomb(int[] cards) {
        int[] c = classify(cards);
        return c != null && (c[0] == BOMB || c[0] == ROCKET);
    }

    /** The computer's play: cards from hand that beat last, or null to pass. */
    static int[] choosePlay(int[] hand, int[] last, boolean partnerLast) {
        // Works on a sorted copy, so the caller's hand array is not reordered.
        int n = hand.length;
        int decks = GameState.suitCount / 4;
        int[] h = new int[n];
        System.arraycopy(hand, 0, h, 0, n);
        sort(h);
        int[] cnt = new int[15];
        for (int i = 0; i < n; i++) {
            cnt[value(h[i])]++;
        }
        // group sizes for preferences; the rocket's jokers count as bomb-size
        boolean rocket = cnt[13] == decks && cnt[14] == decks;
        // g is the group size used for preferences; jokers in a complete rocket count as 4 so
        // leads and kickers avoid splitting it.
        int[] g = new int[15];
        for (int v = 0; v < 15; v++) {
            g[v] = rocket && v >= 13 ? 4 : cnt[v];
        }
        int[] want = new int[15];
        if (last == null || last.length == 0) {
            if (n == 0) {
                return null;
            }
            // On a lead, the lowest rank with a group of 1 to 3 cards is played whole.
            int lead = -1;
            for (int v = 0; v < 15 && lead < 0; v++) {
                if (g[v] >= 1 && g[v] <= 3) {
                    lead = v;
                }
            }
            if (lead < 0) {
                // only bomb-size groups left: the lowest one, or the rocket
                for (int v = 0; v < 15 && lead < 0; v++) {
                    if (cnt[v] > 0) {
                        lead = v;
                    }
                }
                if (lead >= 13) {
                    want[13] = cnt[13];
                    want[14] = cnt[14];
                } else {
                    want[lead] = cnt[lead];
                }
            } else {
                want[lead] = cnt[lead];
                if (cnt[lead] == 3) {
                    // kicker: lowest single or pair, else one card of another triple
                    int kick = -1;
                    for (int v = 0; v < 15 && kick < 0; v++) {
                        if (v != lead && g[v] >= 1 && g[v] <= 2) {
                            kick = v;
                            want[v] = cnt[v];
                        }
                    }
                    for (int v = 0; v < 15 && kick < 0; v++) {
                        if (v != lead && g[v] == 3) {
                            kick = v;
                            want[v] = 1;
                        }
                    }
                }
            }
        } else {
            if (partnerLast) {
                // When the partner played last, the computer plays only if its whole hand beats
                // that play and goes out at once; otherwise it passes.
                return beats(h, last) ? h : null;
            }
            int[] l = classify(last);
            if (l == null) {
                return null;
            }
            // c cards of each of k consecutive ranks, plus a kicker group of kick cards
            int c = 0;
            int k = 1;
            int kick = 0;
            // Only plain groups and runs set c. For PLANE_ONES, PLANE_PAIRS, FOUR_TWO, BOMB and
            // ROCKET, c stays 0, so the group search is skipped and only bombs or the rocket can
            // answer.
            if (l[0] == SINGLE || l[0] == PAIR || l[0] == TRIPLE) {
                c = l[0];
            } else if (l[0] == TRIPLE_ONE || l[0] == TRIPLE_PAIR) {
                c = 3;
                kick = l[0] == TRIPLE_ONE ? 1 : 2;
            } else if (l[0] == STRAIGHT) {
                c = 1;
            } else if (l[0] == PAIRS) {
                c = 2;
            } else if (l[0] == PLANE) {
                c = 3;
            }
            if (l[0] == STRAIGHT || l[0] == PAIRS || l[0] == PLANE) {
                k = l[2] / c;
            }
            // Runs may not reach past rank 11 (A); single groups may go up to the jokers.
            int maxTop = k > 1 ? 11 : 14;
            boolean found = false;
            // pass 0: exact groups, 1: no bomb broken, 2: any cards
            for (int pass = 0; pass < 3 && c > 0 && !found; pass++) {
                for (int t = l[1] + 1; t <= maxTop && !found; t++) {
                    // Example: last is a 5-card straight topped at rank 6, so k 5, c 1, and the
                    // first t tried is 7, needing ranks 3..7 each with a card.
                    boolean ok = t - k + 1 >= 0;
                    for (int v = t - k + 1; v <= t && ok; v++) {
                        ok = cnt[v] >= c && (pass == 2 || (pass == 0 ? g[v] == c : g[v] < 4));
                    }
                    int kv = -1;
                    // The kicker is the lowest other rank, found with the same three passes: exact
                    // size first, then without breaking a bomb, then any.
                    for (int kp = 0; kp < 3 && ok && kick > 0 && kv < 0; kp++) {
                        for (int v = 0; v < 15 && kv < 0; v++) {
                            if (v != t && cnt[v] >= kick
                                    && (kp == 2 || (kp == 0 ? g[v] == kick : g[v] < 4))) {
                                kv = v;
                            }
                        }
                    }
                    if (ok && (kick == 0 || kv >= 0)) {
                        for (int v = t - k + 1; v <= t; v++) {
                            want[v] = c;
                        }
                        if (kv >= 0) {
                            want[kv] = kick;
                        }
                        found = true;
                    }
                }
            }
            // else the smallest bomb that beats last, then the rocket
            if (!found && l[0] != ROCKET) {
                // Smallest bomb size first, lowest rank within a size. Against a bomb only a
                // larger size, or the same size with a higher rank, qualifies.
                for (int s = 4; s <= 4 * decks && !found; s++) {
                    for (int v = 0; v <= 12 && !found; v++) {
                        if (cnt[v] >= s && (l[0] != BOMB || s > l[2] || (s == l[2] && v > l[1]))) {
                            want[v] = s;
                            found = true;
                        }
                    }
                }
                if (!found && rocket) {
                    want[13] = cnt[13];
                    want[14] = cnt[14];
                    found = true;
                }
            }
            if (!found) {
                return null;
            }
        }
        int size = 0;
        for (int v = 0; v < 15; v++) {
            size += want[v];
        }
        int[] res = new int[size];
        int r = 0;
        // Takes want[v] cards of each rank from the sorted copy, so the lowest ids of each rank
        // are used.
        for (int i = 0; i < n; i++) {
            int v = value(h[i]);
            if (want[v] > 0) {
                want[v]--;
                res[r++] = h[i];
            }
        }
        // A pick that forms no legal combination, or does not beat last, becomes a pass.
        return beats(res, last) ? res : null;
    }

    /** A bid above currentBid (1..3) for a strong enough hand, else 0. */
    static int chooseBid(int[] hand, int currentBid) {
        int decks = GameState.suitCount / 4;
        int[] cnt = new int[15];
        for (int i = 0; i < hand.length; i++) {
            cnt[value(hand[i])]++;
        }
        // Example with one deck: big joker 3, small joker 2, two cards of rank 12 give 2, and one
        // bomb gives 2, for 9 points. 9 / 2 is 4, capped to 3, so the bid is 3 unless currentBid
        // is already 3, which gives 0.
        int points = cnt[14] * 3 + cnt[13] * 2 + cnt[12];
        for (int v = 0; v <= 12; v++) {
            if (cnt[v] >= 4) {
                points += 2;
            }
        }
        // about 2 points per deck make one bid step
        points = points / (2 * decks);
        if (points > 3) {
            points = 3;
        }
        return points > currentBid ? points : 0;
    }
}
