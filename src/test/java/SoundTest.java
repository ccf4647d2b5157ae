/*
 * Checks the menu music and the pause that follows when the phone hides the game. Both tests share
 * one phone, brought to the main menu with sound on. playing sums up the private player field as
 * one number, so a single assertion covers which track is loaded and whether it runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Music through MicroEmulator's player (silent files), and the pause when the phone hides the game. */
public class SoundTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu(true);
    }

    private static int playing() {
        Player player = (Player) Phone.field(phone.game, "player");
        // The result is 0 when there is no player, musicId while the player is started, and the
        // negated musicId otherwise. So −1 means track 1 is loaded but not playing.
        return player == null ? 0 : player.getState() == Player.STARTED ? phone.game.musicId : -phone.game.musicId;
    }

    @Test
    public void mainMusicPlaysOnTheMenuAndFollowsTheSoundOption() {
        assertTrue(phone.game.soundOn);
        assertEquals(1, playing());
        // These keys turn the sound option off. The track stays loaded but stops, and the next
        // SELECT starts it again.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT);
        assertFalse(phone.game.soundOn);
        assertEquals(-1, playing());
        phone.press(Phone.SELECT);
        assertEquals(1, playing());
        phone.press(Phone.RIGHT_SOFT);
        // Leaving with the right soft key reaches scene 2, and track 1 keeps playing.
        assertEquals(2, GameController.scene);
        assertEquals(1, playing());
    }

    @Test
    public void hidingPausesTheGameAndFiveResumesIt() {
        phone.hide();
        assertTrue((Boolean) Phone.field(phone.canvas, "paused"));
        assertEquals(-1, playing());
        phone.show();
        phone.press(Phone.RIGHT);
        // While paused the game ignores RIGHT, so the selection stays at 0 until key 5 resumes
        // play and music.
        assertEquals(0, phone.game.selection);
        phone.press(Phone.KEY_5);
        assertFalse((Boolean) Phone.field(phone.canvas, "paused"));
        assertEquals(1, playing());
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.game.selection);
        // LEFT moves the selection back after RIGHT moved it to 1.
        phone.press(Phone.LEFT);
    }
}
