/*
 * Plays a free-mode match with a hero, opponent and map picked by key presses. It then checks that
 * the results scene writes the hero's final score into slot 6 of the free records and counts at
 * least one win or loss there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeMatchTest {

    @Test
    public void aFreeMatchWithTheChosenHeroOpponentAndMapUpdatesThatHerosRecord() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(3, true);
        phone.press(Phone.RIGHT, Phone.SELECT, Phone.LEFT, Phone.SELECT, Phone.LEFT, Phone.SELECT);
        phone.waitForScene(3, 15000);
        assertEquals(7, game.units[0].mode);
        assertEquals(17, game.units[1].mode);
        assertEquals(4, game.groupKind);
        assertFalse(game.skillMode); // not every hero is unlocked yet
        assertEquals(0, game.units[0].score);

        game.units[1].score = game.units[2].score = 1; // a long match, the opponents down to their last point
        // A match that goes on past three rounds fails the test, because every round with the
        // opponents on one point should end the match.
        for (int round = 0; GameController.scene == 3; round++) {
            assertTrue(round < 3);
            phone.playRound();
            phone.press(Phone.RIGHT_SOFT);
        }
        phone.waitForScene(9, 5000);
        assertEquals(game.units[0].score, game.freeScores[6]);
        assertTrue(game.freeWins[6] + game.freeLosses[6] > 0);
        // The defeated flag must be true exactly when the hero's final score is not negative.
        assertEquals(game.defeated, game.units[0].score >= 0);
        // Leaving the results goes back to mode 3, the free mode chosen at the start.
        phone.press(Phone.SELECT);
        assertEquals(3, game.mode);
    }
}
