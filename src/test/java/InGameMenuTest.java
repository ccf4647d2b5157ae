import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void theMenuResumesShowsOptionsAndHelpAndQuitsAfterConfirm() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.startQuickMatch();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.SELECT);
        assertEquals(3, GameController.scene);

        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.SELECT);
        assertEquals(5, GameController.scene);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(7, GameController.scene);
        assertNotNull(Phone.field(phone.canvas, "elseUpdown")); // the help's scroll arrows
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);

        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.RIGHT_SOFT);
        assertEquals(4, GameController.scene);
        phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(2, GameController.scene);
        assertNull(phone.game.units);
    }
}
