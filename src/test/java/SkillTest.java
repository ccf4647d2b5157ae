/*
 * Tests charging and using skills through the game's own methods, as play calls them. playing
 * seats the user's hero at seat 0 of a three-seat table with skills on and makes seat 1 landlord
 * with a bid of 3. It then moves the round through states 4 and 5, deals any given hands and
 * charges seat 0 to level 3. use opens the skill menu through evaluateCard and confirms option 0
 * with runPending, and the tests then read hands, lostCards, skill levels and the multiplier.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Charging and the skills that change hands, through the game's own methods as play calls them. */
public class SkillTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    /** The user plays hero at a table of 3 with skills on, seat 1 the landlord, the given hands for seats 0, 1, 2. */
    private static GameController playing(int hero, int[]... hands) {
        // The other two seats get heroes 2 and 4. When the user's hero is one of those numbers, 3
        // or 5 is used in its place, so no hero sits twice.
        GameController game = Cards.seated(phone, 1, hero, hero == 2 ? 3 : 2, hero == 4 ? 5 : 4);
        game.skillMode = true;
        Phone.call(game, "setRank", (byte) 1, 3);
        game.setUiState((byte) 4);
        game.setUiState((byte) 5);
        game.currentSeat = 0;
        for (int seat = 0; seat < hands.length; seat++) {
            deal(game, seat, hands[seat]);
        }
        game.units[0].skillLevel = 3;
        return game;
    }

    private static void deal(GameController game, int seat, int... kinds) {
        game.units[seat].setBuffer(Cards.hand(kinds));
        // After a hand is replaced, the seat's card-type counts and its evaluation are recomputed
        // from the new cards.
        Phone.call(game, "countTypes", (byte) seat);
        Phone.call(game, "evaluateUnit", (byte) seat);
    }

    /** The skill menu opens for the user and the skill is used, as the menu's confirm does (target box on seat 1). */
    private static void use(GameController game) {
        Phone.call(game, "evaluateCard", (byte) 0);
        assertTrue(game.menuOpen);
        game.menuOption = 0;
        // Passing seat 0 to runPending acts as the menu's confirm, using whichever skill
        // menuOption selects.
        game.runPending((byte) 0);
    }

    private static byte[] hand(GameController game, int seat) {
        // Only the first bufferLength entries are the held cards, so the copy is cut to that
        // length.
        return Arrays.copyOf(game.units[seat].buffer, game.units[seat].bufferLength);
    }

    private static boolean holds(GameController game, int seat, byte card) {
        for (byte held : hand(game, seat)) {
            if (held == card) {
                return true;
            }
        }
        return false;
    }

    private static void hit(GameController game, int amount, int key, int level) {
        Phone.call(game, "addHit", (byte) 1, amount);
        assertEquals(key, game.units[1].hitCount);
        assertEquals(level, game.units[1].skillLevel);
    }

    @Test
    public void everyTenPointsChargeALevelUpToThreeAndUsingASkillSpendsItsCost() {
        GameController game = playing(1);
        // The points gathered so far are kept in hitCount, and each 10 of them becomes a skill
        // level. Trace: 4 gives 4 at level 0; adding 7 makes 11, which is level 1 with 1 left
        // over; adding 9 makes 10, which is level 2 with 0 left.
        hit(game, 4, 4, 0);
        hit(game, 7, 1, 1);
        hit(game, 9, 0, 2);
        // 25 more points would make several levels, but the level stops at 3 and nothing is kept.
        // Another 5 at the cap also leaves hitCount at 0.
        hit(game, 25, 0, 3);
        hit(game, 5, 0, 3);

        game.units[0].skillLevel = 0;
        game.setUiState((byte) 2);
        Phone.call(game, "evaluateCard", (byte) 0);
        // With no charge, evaluateCard opens no menu. At level 3 it opens one for actor 0.
        assertFalse(game.menuOpen);
        game.units[0].skillLevel = 3;
        Phone.call(game, "evaluateCard", (byte) 0);
        assertTrue(game.menuOpen);
        assertEquals(0, game.actorIndex);
        assertTrue(game.message.startsWith("曹操"));
        game.runPending((byte) 0);
        // Confirming this skill costs one level, taking it from 3 to 2, and closes the menu. When
        // the round then enters state 3, seat 0 is still the current seat.
        assertEquals(2, game.units[0].skillLevel);
        assertFalse(game.menuOpen);
        game.setUiState((byte) 3);
        assertEquals(0, game.currentSeat);
    }

    @Test
    public void theMenuOpensWhenTheTurnComesToTheUserWithTheSkillCharged() {
        GameController game = playing(2, new int[] {3, 5, 9, 13});
        game.currentSeat = 2;
        // The first update looks at seat 2's turn. refreshSeat and a second update then pass the
        // turn on to the user, and the menu opens.
        game.update(); // seat 2's turn looked at, as the game does every frame
        game.refreshSeat();
        game.update();
        assertTrue(game.menuOpen);
        assertEquals(0, game.actorIndex);
        assertTrue(game.message.startsWith("张辽"));
    }

    @Test
    public void skillsThatDiscardFromTheUsersOwnHand() {
        GameController game = playing(2, new int[] {3, 5, 9, 13});
        use(game);
        // The lowest card, 3, is discarded and recorded in lostCards. The rest stay in descending
        // order, and this skill costs two levels, taking it from 3 to 1.
        assertArrayEquals(Cards.hand(13, 9, 5), hand(game, 0));
        assertArrayEquals(Cards.hand(3), game.lostCards);
        assertEquals(1, game.units[0].skillLevel);

        game = playing(4, new int[] {3, 5, 6, 9, 10, 13});
        use(game);
        // Here six cards drop to three, and none of the lost cards is still held.
        assertEquals(3, game.units[0].bufferLength);
        for (byte card : game.lostCards) {
            assertFalse(holds(game, 0, card));
        }

        game = playing(14, new int[] {3, 5, 9});
        game.units[1].skillLevel = 2;
        game.units[1].hitCount = 5;
        use(game);
        assertArrayEquals(Cards.hand(9, 5), hand(game, 0));
        assertEquals(0, game.units[1].skillLevel);
        // Besides discarding the user's lowest card, this skill clears seat 1's charge: both its
        // level and its leftover points go to 0.
        assertEquals(0, game.units[1].hitCount);
    }

    @Test
    public void skillsThatExchangeOrTakeCardsBetweenSeats() {
        GameController game = playing(7, new int[] {12, 11, 10, 4, 3}, new int[] {14}, new int[] {15});
        use(game);
        // The user's two lowest cards, 3 and 4, are swapped for the 14 held by seat 1 and the 15
        // held by seat 2. This skill also doubles the multiplier.
        assertTrue(holds(game, 0, Cards.card(14, 0)) && holds(game, 0, Cards.card(15, 0)));
        assertTrue(holds(game, 1, Cards.card(3, 0)) && holds(game, 2, Cards.card(4, 0)));
        assertEquals(2, game.multiplier);

        game = playing(9, new int[] {10, 4, 3}, new int[] {14, 5}, new int[] {15, 6});
        use(game);
        assertTrue(holds(game, 0, Cards.card(14, 0)) && holds(game, 0, Cards.card(15, 0)));
        // The user takes the 14 and the 15 and still holds three cards. After the menu closes,
        // evaluateCard does not open it again in the same round.
        assertEquals(3, game.units[0].bufferLength);
        game.closeMenu();
        Phone.call(game, "evaluateCard", (byte) 0);
        assertFalse(game.menuOpen); // no more skills this round

        game = playing(13, new int[] {9}, new int[] {14, 8, 3});
        use(game);
        // The 14 and the 3 leave seat 1, which keeps only its 8.
        assertArrayEquals(Cards.hand(8), hand(game, 1));

        game = playing(15, new int[] {9}, new int[] {8, 3});
        use(game);
        assertEquals(1, game.units[1].bufferLength);

        game = Cards.seated(phone, 1, 12, 2, 4);
        game.skillMode = true;
        game.units[0].skillLevel = 2;
        Phone.call(game, "setRank", (byte) 1, 3);
        // The bottom is copied before state 4, because that state passes it to landlord seat 1.
        // Hero 12's skill, at level 2, then moves all of those cards from seat 1 to seat 0.
        byte[] bottom = game.bottomCards.clone();
        game.setUiState((byte) 4);
        use(game);
        for (byte card : bottom) {
            assertTrue(holds(game, 0, card));
            assertFalse(holds(game, 1, card));
        }
    }
}
