/*
 * Walks the main menu's exit item twice, from one game started on a fresh record store. The first
 * confirmation is cancelled with the left soft key, back to the main menu. The second is accepted,
 * which stops the MIDlet, clears its instance and leaves the game canvas off the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksTwiceThenEndsTheMidlet() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.LEFT, Phone.SELECT);
        assertEquals(14, GameController.scene);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, GameController.scene);

        // The first right soft key on the exit prompt only moves it on to a second question
        // (selection 1), so the game is still running until one more press.
        phone.press(Phone.LEFT, Phone.SELECT, Phone.RIGHT_SOFT);
        assertEquals(14, GameController.scene);
        assertEquals(1, phone.game.selection);
        assertTrue(_Project.running);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(_Project.running);
        assertNull(_Project.instance);
        assertFalse(Phone.current() instanceof GameCanvas);
    }
}
