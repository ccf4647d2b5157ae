import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoAndCoverLeadToTheMainMenu() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        assertEquals(2, GameController.scene);
        assertFalse(phone.game.soundOn);
    }
}
