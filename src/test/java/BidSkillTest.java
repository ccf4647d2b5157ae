import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BidSkillTest {

    @Test
    public void aBidStepSkillMenuOpensOnceInTheUsersTurnToBid() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(2, true);
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.waitForScene(3, 15000);
        assertEquals(11, game.units[0].mode); // Sun Quan: his skill is used in the bids
        // Each pass is one deal. If seat 2 bids three before the user's turn comes, that deal is
        // played out and the next one is tried, up to five deals.
        for (int round = 0; ; round++) {
            assertTrue("the bids never came to the user after another seat", round < 5);
            game.units[0].score = 1000; // so that no lost round ends the fight
            phone.firstToBid(2); // the user's turn next
            game.units[0].skillLevel = 3;
            int opened = 0;
            boolean turn = false;
            // States up to 3 cover the deal and the bids, so the loop ends once play begins.
            while (game.uiState <= 3) {
                if (game.menuOpen && game.actorIndex == 0) {
                    opened++;
                    phone.press(Phone.RIGHT_SOFT);
                    Phone.pause(500); // time for the menu to open again, if it would
                } else if (game.uiState == 3 && game.currentSeat == 0 && !game.cursorShown && !game.biddingDone) {
                    turn = true;
                    Phone.pause(500); // time for the menu to open, as it does at the turn's start
                    if (!game.menuOpen) {
                        phone.press(Phone.SELECT);
                    }
                }
                Phone.pause(20);
            }
            if (turn) {
                // The menu must open exactly once. Declining it with the right soft key must not
                // bring it back in the same turn.
                assertEquals(1, opened);
                return;
            }
            phone.playRound(); // seat 2 bid three before the user's turn: another round
            phone.press(Phone.RIGHT_SOFT);
        }
    }
}
