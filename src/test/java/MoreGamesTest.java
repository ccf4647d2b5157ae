/*
 * Records every message the emulator shows, then opens the main menu's more-games item. The right
 * soft key backs out with the game still running. Confirming with the left soft key shows a
 * message holding the expected channel address and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {

    @Test
    public void confirmOpensTheChannelLinkAndEndsTheGame() throws Exception {
        final List<String> shown = new ArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.add(text);
            }
        });
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.RIGHT, Phone.SELECT, Phone.RIGHT_SOFT);
        assertEquals(2, GameController.scene);
        assertTrue(_Project.running);

        phone.press(Phone.SELECT, Phone.LEFT_SOFT);
        // Gives the message and the MIDlet's end time to happen before the asserts read them.
        Phone.pause(500);
        assertTrue(shown.toString(), shown.toString().contains("http://channel.example/wap/s.do?j=3channel"));
        assertFalse(_Project.running);
    }
}
