/*
 * Plays one free-mode round with the record store kept in files, then quits and restarts the game.
 * It checks that the hero's score and round count in slot 5 survive the restart. Choosing a new
 * record afterwards must reset both to zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FreeRecordsTest {

    @Test
    public void theHeroesRecordsComeBackAfterANewStartAndNewRecordsClearThem() throws Exception {
        Phone phone = Phone.toMainMenuKeepingRecords(FreeRecordsTest.class);
        phone.chooseMode(3, true);
        phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.waitForScene(3, 15000);
        phone.playRound();
        int score = phone.game.freeScores[5];
        int rounds = phone.game.freeWins[5] + phone.game.freeLosses[5];
        assertEquals(1, rounds);
        // The in-game menu's quit, confirmed, brings the game back to the main menu, where restart
        // expects to begin.
        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);

        phone = phone.restart();
        phone.chooseMode(3, false);
        assertEquals(3, phone.game.mode);
        assertEquals(score, phone.game.freeScores[5]);
        assertEquals(rounds, phone.game.freeWins[5] + phone.game.freeLosses[5]);

        // Backs out to the mode select screen so that chooseModeAgain can pick free mode again,
        // this time with a new record.
        phone.press(Phone.RIGHT_SOFT);
        phone.chooseModeAgain(3, true);
        assertEquals(0, phone.game.freeScores[5]);
        assertEquals(0, phone.game.freeWins[5] + phone.game.freeLosses[5]);
    }
}
