/*
 * Steps through the free-mode pickers in order: hero, opponent, then map. The hero list wraps, the
 * opponent picker refuses the user's own hero, and the map index wraps between 1 and 4. Three
 * right soft presses back out through the pickers to the mode select scene with mode 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FreeSelectTest {

    @Test
    public void heroesWrapRoundTheOpponentMustDifferAndTheMapsWrapOneToFour() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        GameController game = phone.game;
        phone.chooseMode(3, true);
        assertEquals(3, game.mode);
        assertEquals(6, game.hero);
        // Six steps left from hero 6 give 17, so the hero list wraps round past its low end.
        phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(17, game.hero);
        phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(1, game.hero);
        assertEquals(1, game.selection);
        assertEquals(1, game.subIndex);
        phone.press(Phone.SELECT);
        assertEquals(1, game.selection); // the same hero on both sides is refused
        phone.press(Phone.LEFT, Phone.SELECT);
        assertEquals(17, game.subIndex);
        assertEquals(2, game.selection);
        phone.press(Phone.LEFT);
        assertEquals(4, game.freeMap);
        // Two right presses from map 4 give 2, passing from 4 round to 1 and then on.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, game.freeMap);
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(1, game.mode);
        assertEquals(6, GameController.scene);
    }
}
