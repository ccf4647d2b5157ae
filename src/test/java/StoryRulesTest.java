/*
 * Tests the map's city stepping and the hero unlocks when a story is cleared, by calling the
 * game's methods directly. nextCity and prevCity move groupIndex past the cities of the user's own
 * country and stop at the ends. lastCityTaken builds a won final fight, and its settlement in
 * state 7 marks the story done, unlocks a hero and resets the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map's cities and the heroes a cleared story unlocks, through the game's own methods. */
public class StoryRulesTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    @Test
    public void nextAndPreviousCitySkipTheUsersOwnCountryAndStopAtTheEnds() {
        GameController game = Cards.bare(1);
        game.setTable((byte) 2);
        game.country = 1;
        // Starting from index 0 with country 1, indexes 3 to 5 are skipped, and stepping past 8
        // stays at 8. Stepping back mirrors this and stops at 0.
        int[] next = {1, 2, 6, 7, 8, 8};
        for (int city : next) {
            game.nextCity();
            assertEquals(city, game.groupIndex);
        }
        int[] previous = {7, 6, 2, 1, 0, 0};
        for (int city : previous) {
            game.prevCity();
            assertEquals(city, game.groupIndex);
        }
        game.country = 3; // the others own no city
        game.groupIndex = 2;
        game.nextCity();
        assertEquals(3, game.groupIndex);
    }

    /** The user, landlord with Wei's first hero, wins the last round against the last city, Wu's third. */
    private static GameController lastCityTaken() {
        // modeStep is static and is set to 2 here. The test resets it to 1 only after its last
        // check.
        GameController.modeStep = 2;
        GameController game = Cards.seated(phone, 1, 1, 12, 14);
        game.setTable((byte) 0);
        // Table 0 is set before table 2.
        game.setTable((byte) 2);
        game.country = 0;
        for (int city = 0; city < 8; city++) {
            game.items[city].captured = true;
        }
        game.groupIndex = 8;
        // A score of 1 lets a single lost round finish both opponents.
        game.units[1].score = game.units[2].score = 1;
        Phone.call(game, "setRank", (byte) 0, 3);
        game.setUiState((byte) 4);
        // Seat 0 bid and is the landlord, so naming it the winner settles the round in the user's
        // favour.
        Phone.set(game, "selectedSeat", (byte) 0);
        game.setUiState((byte) 7);
        return game;
    }

    @Test
    public void takingTheLastCityEndsTheStoryAndUnlocksAHeroUntilAllAre() {
        GameController game = lastCityTaken();
        assertTrue(game.storyDone);
        assertTrue(game.defeated);
        int unlocked = game.extraId;
        // The unlocked hero is none of 1, 6 or 11, and its flag is set at index extraId − 1.
        assertTrue(unlocked != 1 && unlocked != 6 && unlocked != 11);
        assertTrue(game.clearedStages[unlocked - 1]);
        // Once the last city is taken, the captured flags are cleared and storyStarted returns to
        // false.
        assertFalse(game.items[0].captured); // the map is new for the next story
        assertFalse(game.storyStarted);

        game = lastCityTaken();
        for (int hero = 0; hero < 17; hero++) {
            game.clearedStages[hero] = hero != 16;
        }
        for (int city = 0; city < 9; city++) {
            game.items[city].captured = city != 8;
        }
        // The first settlement changed these scores, so they are set back to 1 before state 7
        // settles the round again.
        game.units[1].score = game.units[2].score = 1;
        game.setUiState((byte) 7);
        // Only hero 17 is left uncleared, so it is the one unlocked, and allEnded becomes true.
        assertEquals(17, game.extraId);
        assertTrue((Boolean) Phone.field(game, "allEnded"));
        GameController.modeStep = 1;
    }
}
