/*
 * Plays a story from the main menu through hero choice and the map to a city fight, then through
 * the fight's rounds to the result. Key presses move through the story text, hero choice (with a
 * locked hero refused), and city choice, which skips the user's own cities. The fight then opens
 * with the city holder at seat 1, who is given a charge and uses it in the bids. Rounds are played
 * until the scene changes, and the result screen returns to the map with country and hero kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    @Test
    public void aCityFightStartsFromTheMapAndItsResultIsRecorded() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(2, true);
        assertEquals(2, game.mode);
        assertTrue(game.storyLines[0].startsWith("东汉末年"));
        // These keys pass the story text and move one hero to the right, to hero 6.
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(6, game.hero);
        phone.press(Phone.RIGHT, Phone.SELECT);
        assertTrue(game.lockedShown); // Shu's second hero is not unlocked yet
        // SELECT closes the locked notice, and LEFT goes back to hero 6 before it is confirmed.
        // That opens the map, selection 3, at city 0.
        phone.press(Phone.SELECT, Phone.LEFT, Phone.SELECT);
        assertEquals(3, game.selection);
        assertEquals(0, game.groupIndex);
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Three steps right from 0 give 1, 2 and then 6, because indexes 3 to 5 belong to the
        // user's country.
        assertEquals(6, game.groupIndex); // Shu's own cities 4 to 6 are skipped
        phone.press(Phone.SELECT);
        assertEquals(4, game.selection);
        assertTrue(game.message.startsWith("孙权")); // city 7 is held by hero 11
        phone.press(Phone.SELECT);
        phone.waitForScene(3, 15000);
        assertTrue(game.skillMode);
        assertEquals(11, game.units[1].mode);
        assertEquals(3, game.groupKind); // city 7's map number

        // Seat 1 is made the first bidder and charged to level 1, and the bidding must finish
        // (state 3) after it uses its skill.
        phone.firstToBid(1); // Sun Quan, charged, bids first: he uses his skill in the bids
        game.units[1].skillLevel = 1;
        phone.waitForSkill(1);
        assertEquals(3, game.uiState);

        game.units[1].score = 1; // the city nearly taken
        // Seat 1's score is 1, so a round it loses can end the fight. The loop allows at most 8
        // rounds before the scene must leave 3.
        for (int round = 0; GameController.scene == 3; round++) {
            assertTrue(round < 8);
            phone.playRound();
            phone.press(Phone.RIGHT_SOFT);
        }
        phone.waitForScene(9, 5000);
        int[] scores = (int[]) Phone.field(game, "scoreBoard");
        // The board's second entry is used when the city is not captured: either the city at index
        // 6 is captured, or that entry is negative.
        assertTrue(game.defeated ? game.items[6].captured : scores[1] < 0);
        phone.press(Phone.SELECT);
        assertEquals(3, game.selection);
        assertEquals(1, game.country);
        assertEquals(6, game.hero);
    }
}
