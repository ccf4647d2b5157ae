/*
 * Checks the game's own hand ranking, beat test and bid order, reached by reflection on bare
 * models. Each model is set for one deck or for two. A hand's rank is its kind as a number, 1 for
 * a single up to 14 for the jokers together, or 0 when the hand is illegal. At two decks some
 * winged hands become illegal, and bombs can be longer than four cards. Bids pass from seat to
 * seat and end either on a bid of three or after every seat has bid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Which hands are legal, which beat which, and the order of the bids, through the game's own methods. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(); // the device gives the fonts and images the game's classes need
    }

    /**
     * Kinds as Cards numbers them: 3 up to the two at 15, then the small and big jokers at 16 and
     * 17.
     */
    private static final int J = 11, Q = 12, K = 13, A = 14, TWO = 15, SMALL = 16, BIG = 17;

    @Test
    public void handsAtThreeSeats() {
        GameController game = Cards.bare(1);
        // Each row starts with the expected rank and then lists the kinds. For example, {8, 7, 7,
        // 7, 8, 8, 8} is two consecutive triples with rank 8, and {13, 9, 9, 9, 9} is a bomb with
        // rank 13.
        int[][] hands = {
            {1, 5}, {2, 5, 5}, {3, 5, 5, 5}, {4, 5, 5, 5, 9}, {5, 5, 5, 5, 9, 9}, {6, 3, 4, 5, 6, 7},
            {6, 3, 4, 5, 6, 7, 8, 9, 10, J, Q, K, A}, {7, 3, 3, 4, 4, 5, 5}, {8, 7, 7, 7, 8, 8, 8}, {9, 7, 7, 7, 8, 8, 8, 3, K},
            {10, 7, 7, 7, 8, 8, 8, 3, 3, K, K}, {11, 9, 9, 9, 9, 3, 5}, {12, 9, 9, 9, 9, 3, 3, 5, 5}, {13, 9, 9, 9, 9},
            {14, SMALL, BIG}};
        for (int[] hand : hands) {
            int[] kinds = new int[hand.length - 1];
            System.arraycopy(hand, 1, kinds, 0, kinds.length);
            assertEquals(java.util.Arrays.toString(kinds), hand[0], Cards.rank(game, Cards.hand(kinds)));
        }
        // These are all rejected: a pair with a single, a run that holds the two, a four-card run,
        // a triple with two different singles, only two consecutive pairs, and triples of kinds
        // that are not consecutive.
        int[][] illegal = {{5, 6}, {J, Q, K, A, TWO}, {3, 4, 5, 6}, {5, 5, 5, 3, 4}, {3, 3, 4, 4}, {7, 7, 7, 9, 9, 9}, {5, 5, 6}};
        for (int[] hand : illegal) {
            assertEquals(0, Cards.rank(game, Cards.hand(hand)));
        }
    }

    @Test
    public void twoDecksDropTheWingedHandsAndAllowLongBombs() {
        GameController game = Cards.bare(2);
        // With two decks a triple with one card, four of a kind with two singles and two triples
        // with two singles all rank 0. A triple with a pair stays 5, eight of a kind is a bomb,
        // four jokers rank 14 and a pair of big jokers is a plain pair.
        assertEquals(0, Cards.rank(game, Cards.hand(5, 5, 5, 9)));
        assertEquals(0, Cards.rank(game, Cards.hand(9, 9, 9, 9, 3, 5)));
        assertEquals(0, Cards.rank(game, Cards.hand(7, 7, 7, 8, 8, 8, 3, K)));
        assertEquals(5, Cards.rank(game, Cards.hand(5, 5, 5, 9, 9)));
        assertEquals(13, Cards.rank(game, Cards.hand(9, 9, 9, 9, 9, 9, 9, 9)));
        assertEquals(14, Cards.rank(game, Cards.hand(SMALL, SMALL, BIG, BIG)));
        assertEquals(2, Cards.rank(game, Cards.hand(BIG, BIG)));
    }

    /**
     * Sets the last hand as the game keeps it, its rank into lastRank and then its cards through
     * setLastCards. It then asks canBeat with the new hand and that hand's own rank.
     */
    private static boolean beats(GameController game, int[] last, int[] hand) {
        byte[] lastCards = Cards.hand(last);
        Phone.set(game, "lastRank", Cards.rank(game, lastCards));
        Phone.call(game, "setLastCards", lastCards);
        byte[] cards = Cards.hand(hand);
        return (Boolean) Phone.call(game, "canBeat", cards, Cards.rank(game, cards));
    }

    @Test
    public void aHandBeatsTheSameKindOfHandHigherOrABomb() {
        GameController game = Cards.bare(1);
        assertTrue(beats(game, new int[] {K}, new int[] {TWO}));
        // An equal single does not beat; a single must be of a higher kind.
        assertFalse(beats(game, new int[] {K}, new int[] {K}));
        assertFalse(beats(game, new int[] {K}, new int[] {3, 3}));
        assertTrue(beats(game, new int[] {5, 5, 5, 3}, new int[] {6, 6, 6, 4}));
        // The new hand must match the last one's shape and length. A triple with a pair cannot
        // answer a triple with one card, and a six-card run cannot answer a five-card run.
        assertFalse(beats(game, new int[] {5, 5, 5, 3}, new int[] {6, 6, 6, 4, 4}));
        assertFalse(beats(game, new int[] {3, 4, 5, 6, 7}, new int[] {4, 5, 6, 7, 8, 9}));
        assertTrue(beats(game, new int[] {3, 4, 5, 6, 7}, new int[] {4, 5, 6, 7, 8}));
        // Any bomb beats a hand that is not a bomb, even the lowest bomb against a pair of twos.
        // Between bombs the higher kind wins, and the joker pair beats the bombs of four.
        assertTrue(beats(game, new int[] {TWO, TWO}, new int[] {3, 3, 3, 3}));
        assertFalse(beats(game, new int[] {5, 5, 5, 5}, new int[] {4, 4, 4, 4}));
        assertTrue(beats(game, new int[] {5, 5, 5, 5}, new int[] {6, 6, 6, 6}));
        assertTrue(beats(game, new int[] {A, A, A, A}, new int[] {SMALL, BIG}));
        assertFalse(beats(game, new int[] {SMALL, BIG}, new int[] {TWO, TWO, TWO, TWO}));

        game = Cards.bare(2);
        // At two decks the longer bomb wins whatever its kind: six threes beat five aces, but five
        // aces do not beat six threes.
        assertTrue(beats(game, new int[] {A, A, A, A, A}, new int[] {3, 3, 3, 3, 3, 3}));
        assertFalse(beats(game, new int[] {3, 3, 3, 3, 3, 3}, new int[] {A, A, A, A, A}));
    }

    @Test
    public void bidsGoRoundTheTableAndEndAtThreeOrAfterEverySeat() {
        // nextSeat is static, so it follows the table of the model set up last. At one deck the
        // seats go 0, 1, 2 and back round; at two decks seat 1 goes to 3, and 3 goes to 2.
        assertEquals(1, GameController.nextSeat(0));
        Cards.bare(1);
        assertEquals(2, GameController.nextSeat(1));
        assertEquals(0, GameController.nextSeat(2));
        Cards.bare(2);
        assertEquals(3, GameController.nextSeat(1));
        assertEquals(2, GameController.nextSeat(3));

        GameController game = Cards.bare(1);
        // setRank takes a seat and its bid: seat 1 bids 1 and seat 2 passes with 0. The bids
        // therefore go on, and waitTicks is 3.
        Phone.call(game, "setRank", (byte) 1, 1);
        Phone.call(game, "setRank", (byte) 2, 0);
        assertFalse(game.biddingDone);
        assertEquals(3, game.waitTicks);
        // Seat 0 makes the third bid, 2, so every seat has now bid. The bids end with 2 as the
        // highest and seat 0, its bidder, pending.
        Phone.call(game, "setRank", (byte) 0, 2);
        assertTrue(game.biddingDone);
        assertEquals(2, game.highestBid);
        assertEquals((byte) 0, Phone.field(game, "pendingSeat"));

        game = Cards.bare(1);
        // A bid of 3 ends the bids at once, even as the first bid, with that seat pending.
        Phone.call(game, "setRank", (byte) 2, 3);
        assertTrue(game.biddingDone);
        assertEquals((byte) 2, Phone.field(game, "pendingSeat"));
    }
}
