/*
 * Enters the main menu's options, help and about screens from one game started once for the whole
 * class. Each test must therefore end back on the main menu (scene 2), where the next test starts.
 * Options toggles the tips and the HUD and keeps them when the screen is reopened. Help pages
 * through four sections loaded from its file and drops them on exit. About shows the lines of its
 * own file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's screens, each entered and left with the phone's keys. */
public class MenuTest {

    /**
     * Shared by every test, and JUnit fixes no order of tests, so each test leaves the menu state
     * as it found it. The options test toggles both settings twice for this reason.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu(false);
    }

    @Test
    public void optionsToggleAndShowSoOnReturn() {
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(5, GameController.scene);
        // Each down-select pair moves to the next option and toggles it, turning off the tips and
        // hiding the HUD.
        phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertFalse(phone.game.tipsOn);
        assertTrue(phone.canvas.hudHidden);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameController.scene);

        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(5, GameController.scene);
        assertFalse(phone.game.tipsOn);
        phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT, Phone.RIGHT_SOFT);
        assertTrue(phone.game.tipsOn);
        assertFalse(phone.canvas.hudHidden);
        assertEquals(2, GameController.scene);
    }

    @Test
    public void helpShowsTheFourSectionsOfItsFile() {
        phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
        assertEquals(7, GameController.scene);
        assertTrue(phone.game.helpExplain[0].startsWith("斗地主"));
        phone.press(Phone.DOWN);
        assertTrue(phone.canvas.scrollY > 0);
        phone.press(Phone.UP);
        assertEquals(0, phone.canvas.scrollY);
        // Three right presses page from section 0 to 3, and all four sections' lines are checked
        // as loaded, not only the one on screen.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, phone.game.selection);
        assertTrue(phone.game.helpSave[0].startsWith("剧情模式"));
        assertTrue(phone.game.helpControl[0].startsWith("菜单"));
        assertTrue(phone.game.helpSkill[0].startsWith("剧情模式中"));
        assertArrayEquals(new String[] {"出牌。", "过牌。"}, Draw.wrapText("出牌。\n过牌。", Draw.font, 200)); // a text with bare line feeds
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameController.scene);
        // Leaving help sets the loaded section text back to null.
        assertEquals(null, phone.game.helpExplain);
    }

    @Test
    public void aboutShowsItsFile() {
        phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
        assertEquals(8, GameController.scene);
        assertEquals("三国斗地主", phone.game.aboutLines[0]);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameController.scene);
    }
}
