/*
 * Plays a quick match at three seats from the deal to the results. The user passes every bid, so a
 * computer becomes landlord and leads. One round is then scored and checked against the final bid
 * times the multiplier. After that the opponents' scores are cut to one, so that at most three
 * more rounds end the match on the results scene. Selecting there returns to mode 1's select
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickMatchTest {

    @Test
    public void aQuickMatchIsDealtBidPlayedScoredAndEndsOnTheResults() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.startQuickMatch();
        assertEquals(1, GameController.modeStep);
        assertFalse(game.skillMode);
        assertEquals(3, game.playerCount);
        assertEquals(17, game.units[1].bufferLength);
        assertTrue(game.clewLines == null || game.clewLines.length > 0);

        long end = System.currentTimeMillis() + 60000;
        while (game.uiState != 5 || game.lastPlayer == -1) { // the user bids first and passes: a computer's bid ends the bids
            assertTrue("no first hand", System.currentTimeMillis() < end);
            if (game.uiState == 1) {
                phone.firstToBid(0); // no one bid: dealt again
            } else if (game.uiState == 3 && game.currentSeat == 0 && !game.biddingDone) {
                phone.press(Phone.SELECT);
            }
            Phone.pause(20);
        }
        assertEquals(game.landlordSeat, game.lastPlayer); // the landlord leads
        phone.playRound();
        int lord = game.landlordSeat;
        // The stake is the final bid times the multiplier; for example, a bid of 2 with a
        // multiplier of 2 gives a stake of 4.
        int stake = game.highestBid * game.multiplier;
        // An empty landlord hand means the landlord played out and won, so the sign is +1;
        // otherwise it is -1 and the points flow the other way.
        int sign = game.units[lord].bufferLength == 0 ? 1 : -1;
        // The landlord gains or loses twice the stake, one stake from each of the other two seats.
        // From 100 each the scores still sum to 300: with a stake of 4 and a landlord win, that is
        // 108, 96 and 96.
        assertEquals(100 + sign * 2 * stake, game.units[lord].score);
        for (int seat = 0; seat < 3; seat++) {
            if (seat != lord) {
                assertEquals(100 - sign * stake, game.units[seat].score);
                assertEquals(-sign * stake, game.units[seat].roundScore);
            }
        }
        assertTrue(game.scoreShown);

        // The right soft key after the scores deals the next round, so uiState goes back to 1 with
        // 17 cards in the user's hand.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, game.uiState);
        assertEquals(17, game.units[0].bufferLength);
        for (int seat = 1; seat < 3; seat++) {
            game.units[seat].score = 1; // a long match, the opponents down to their last point
        }
        for (int round = 0; GameController.scene == 3; round++) {
            assertTrue(round < 3); // a landlord who loses to them gives them points back
            phone.playRound();
            phone.press(Phone.RIGHT_SOFT);
        }
        phone.waitForScene(9, 5000);
        assertTrue(game.defeated);
        phone.press(Phone.SELECT);
        phone.waitForScene(6, 5000);
        assertEquals(1, game.mode);
    }
}
