/*
 * Two tests of the in-game menu that opens on the left soft key. The first resumes the match, then
 * opens options and help, and finally quits with a confirmation, which returns to the main menu
 * and clears the seats. The second quits while a computer's skill dialog is open during the bids.
 * It then starts a quick match and checks that the user's first bid turn begins with no action and
 * no bid carried over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void theMenuResumesShowsOptionsAndHelpAndQuitsAfterConfirm() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.startQuickMatch();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.SELECT);
        assertEquals(3, GameController.scene);

        // Down then select opens the options scene; its right soft key returns to the menu, not to
        // the table.
        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.SELECT);
        assertEquals(5, GameController.scene);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(7, GameController.scene);
        assertNotNull(Phone.field(phone.canvas, "elseUpdown")); // the help's scroll arrows
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);

        // A right soft key on the quit item's confirmation cancels it and leaves the menu open;
        // the two selects after it confirm the quit.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(2, GameController.scene);
        assertNull(phone.game.units);
    }

    @Test
    public void quittingInAComputersBidLeavesNoMoveForTheUsersFirstBidInTheNextMatch() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(2, true);
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT); // Liu Bei at city 7, Sun Quan's
        phone.waitForScene(3, 15000);
        phone.firstToBid(1); // Sun Quan, charged, bids first: his skill dialog opens in the bids
        game.units[1].skillLevel = 1;
        phone.waitForSkill(1);
        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT); // the menu's quit, confirmed
        assertEquals(2, GameController.scene);

        phone.startQuickMatch();
        assertEquals(1, game.mode);
        phone.firstToBid(0);
        // Waits for uiState 3, the bid stage where the user's turn waits for a key.
        while (game.uiState < 3) {
            Phone.pause(20);
        }
        Phone.pause(500); // the user's turn waits for a key
        assertEquals(0, game.currentSeat);
        // A move left over from the quit match would show here as a non-zero action count or bid.
        assertEquals(0, game.actionCount);
        assertEquals(0, game.units[0].bidValue);
    }
}
