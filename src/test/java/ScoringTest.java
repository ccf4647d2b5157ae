/*
 * Checks how bombs and rockets raise the multiplier and how a settled round moves points, by
 * driving a GameController the way a round does. Phone.call reaches private methods such as
 * setRank and playHand by name, and setUiState steps the round forward. All tests share one static
 * phone. They build each table afresh through landlordAtSeatOne, so no game state carries over
 * between them, except the static modeStep, which the free-mode test restores.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The multiplier that bombs raise and the points a round moves, through the game's own methods as the round calls them. */
public class ScoringTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class. Every table below is seated on this same phone.
        phone = Phone.start();
    }

    /** Seat 1 bids and becomes the landlord, taking the bottom cards. */
    private static GameController landlordAtSeatOne(int roleCount, int bid) {
        // A role count of 1 gives a table of three seats with heroes 1 to 3, and a count of 2
        // gives four seats with heroes 1 to 4.
        GameController game = roleCount == 1 ? Cards.seated(phone, 1, 1, 2, 3) : Cards.seated(phone, 2, 1, 2, 3, 4);
        for (int seat = 0; seat < game.playerCount; seat++) {
            game.units[seat].score = 100; // as a quick match starts
        }
        // Seat 1 bids before uiState 4 is entered. That is why seat 1 comes out as the landlord.
        Phone.call(game, "setRank", (byte) 1, bid);
        game.setUiState((byte) 4);
        assertEquals(1, game.landlordSeat);
        // The landlord holds 20 cards at the three-seat table and 33 at the four-seat one, which
        // shows that the bottom cards were added to its hand.
        assertEquals(roleCount == 1 ? 20 : 33, game.units[1].bufferLength);
        return game;
    }

    private static void play(GameController game, int seat, int... kinds) {
        byte[] hand = Cards.hand(kinds);
        // The seat is given the played cards plus one more card of kind 3, so the play never
        // empties its hand.
        byte[] held = new byte[hand.length + 1];
        System.arraycopy(hand, 0, held, 0, hand.length);
        held[hand.length] = Cards.card(3, 0);
        game.units[seat].setBuffer(held);
        Phone.call(game, "playHand", (byte) seat, hand, Cards.rank(game, hand));
    }

    @Test
    public void bombsAndRocketsRaiseTheMultiplier() {
        GameController game = landlordAtSeatOne(1, 1);
        play(game, 2, 9, 9, 9, 9);
        // A four-card bomb at the three-seat table doubles the multiplier from 1 to 2 and sets
        // effect 1. The rocket (16, 17) then doubles it again, to 4.
        assertEquals(2, game.multiplier);
        assertEquals(1, game.effectId);
        play(game, 1, 16, 17);
        assertEquals(4, game.multiplier);

        game = landlordAtSeatOne(2, 1);
        play(game, 2, 9, 9, 9, 9, 9);
        // At four seats a five-card run of 9s leaves the multiplier at 1. Six 10s double it to 2,
        // eight 5s triple it to 6, and the double rocket triples it again, to 18.
        assertEquals(1, game.multiplier);
        play(game, 3, 10, 10, 10, 10, 10, 10);
        assertEquals(2, game.multiplier);
        play(game, 0, 5, 5, 5, 5, 5, 5, 5, 5);
        assertEquals(6, game.multiplier);
        play(game, 1, 16, 16, 17, 17);
        assertEquals(18, game.multiplier);
    }

    private static void roundWonBy(GameController game, int seat) {
        // The winner is written into the private selectedSeat field before state 7 settles the
        // round.
        Phone.set(game, "selectedSeat", (byte) seat);
        game.setUiState((byte) 7);
    }

    @Test
    public void theLandlordWinsOrLosesTheBidTimesTheMultiplierFromEachFarmer() {
        GameController game = landlordAtSeatOne(1, 2);
        game.multiplier = 2;
        roundWonBy(game, 1);
        // The bid is 2 and the multiplier 2, so each farmer pays 2 × 2 = 4, going from 100 to 96.
        // The landlord collects 4 from each of the two farmers: 100 + 8 = 108.
        assertEquals(108, game.units[1].score);
        assertEquals(96, game.units[0].score);
        assertEquals(96, game.units[2].score);
        assertEquals(-4, game.units[2].roundScore);

        game = landlordAtSeatOne(2, 3);
        roundWonBy(game, 2);
        // The bid is 3 and the multiplier 1, and a farmer wins, so the landlord pays 3 to each of
        // the three farmers: 100 − 9 = 91, while each farmer reaches 103.
        assertEquals(91, game.units[1].score);
        assertEquals(-9, game.units[1].roundScore);
        for (int seat : new int[] {0, 2, 3}) {
            assertEquals(103, game.units[seat].score);
        }
    }

    @Test
    public void aFreeModeRoundTheHeroLosesCountsOneLossForThatHero() {
        // modeStep is static, so the finally block puts it back to 1 and later tests start in the
        // normal mode.
        GameController.modeStep = 3;
        try {
            GameController game = landlordAtSeatOne(1, 1);
            // There is one slot per hero, 17 in all. The user's hero 1 sits at index 0.
            game.freeScores = new int[17];
            game.freeWins = new int[17];
            game.freeLosses = new int[17];
            roundWonBy(game, 1);
            assertEquals(0, game.freeWins[0]);
            assertEquals(1, game.freeLosses[0]);
        } finally {
            GameController.modeStep = 1;
        }
    }
}
