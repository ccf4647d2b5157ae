/*
 * Plays a new story from the main menu until the user's skill menu opens during the bids. The test
 * waits up to 20 seconds for a menu whose actor is seat 0, confirms the first option with keys,
 * and checks that the skill costs one level and that seat 0 is current once the round passes the
 * bids.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorySkillTest {

    @Test
    public void theUsersSkillOpensItsMenuAndConfirmingItSpendsTheCostAndActs() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(2, true);
        phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.waitForScene(3, 15000);
        assertEquals(1, game.units[0].mode); // Cao Cao: before the bids, he takes the first bid
        game.units[0].skillLevel = 2; // charged by earlier rounds

        // This deadline is shared by both waits. Each wait polls every 50 ms and fails once the
        // deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!game.menuOpen || game.actorIndex != 0) {
            assertTrue("no skill menu", System.currentTimeMillis() < end);
            Phone.pause(50);
        }
        // State 2 is the bidding, so the menu opened before the bids were done.
        assertEquals(2, game.uiState);
        assertTrue(game.message.startsWith("曹操"));
        // DOWN followed by UP returns the cursor to the first option before it is confirmed.
        phone.press(Phone.DOWN, Phone.UP, Phone.SELECT);
        assertEquals(1, game.units[0].skillLevel);
        while (game.uiState < 3) {
            assertTrue(System.currentTimeMillis() < end);
            Phone.pause(50);
        }
        assertEquals(0, game.currentSeat);
    }
}
