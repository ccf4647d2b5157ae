/*
 * Checks that a story fight in progress is saved to the record store and read back after a
 * restart. The test keeps records, starts a new story, plays one round, notes each seat's mode and
 * score, and quits to the menu. It then restarts and continues the story, expecting the same
 * country, hero, seat modes and scores, with skills still on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryProgressTest {

    @Test
    public void aFightInProgressIsSavedAndReadBackByANewStart() throws Exception {
        Phone phone = Phone.toMainMenuKeepingRecords(StoryProgressTest.class);
        phone.chooseMode(2, true);
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.waitForScene(3, 15000);
        GameController game = phone.game;
        assertEquals(11, game.hero);
        // Raising seat 0's score keeps a single round from ending the fight, so the fight is still
        // in progress when the game saves.
        game.units[0].score = 50; // points won in earlier fights, so that one round cannot end this one
        phone.playRound();
        byte[] modes = new byte[3];
        int[] phases = new int[3];
        for (int seat = 0; seat < 3; seat++) {
            modes[seat] = game.units[seat].mode;
            // Although the array is named phases, it stores each seat's score.
            phases[seat] = game.units[seat].score;
        }
        // This key sequence leaves the fight through the menu and returns to scene 2. That exit is
        // where the progress must have been saved.
        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertEquals(2, GameController.scene);

        phone = phone.restart();
        game = phone.game;
        // Passing false continues the saved story instead of starting a new one.
        phone.chooseMode(2, false);
        phone.waitForScene(3, 15000);
        assertEquals(2, game.country);
        assertEquals(11, game.hero);
        for (int seat = 0; seat < 3; seat++) {
            assertEquals(modes[seat], game.units[seat].mode);
            assertEquals(phases[seat], game.units[seat].score);
        }
        assertTrue(game.skillMode);
    }
}
