/** Cards as the game numbers them, and a table of the tests' own on the started game's canvas. */
final class Cards {

    /** Card of a kind (3..15 for 3 to 2) and suit 0..3, or a joker (16 small, 17 big), at a table of one deck (one) or two. */
    static byte card(int kind, int suit) {
        if (kind > 15) {
            // With one deck the small joker is cardBase and the big one cardBase + 1. With two
            // decks each joker has two copies, so the big joker's suit 0 is cardBase + 2.
            return (byte) (GameController.cardBase + (kind - 16) * (GameController.roleCount == 1 ? 1 : 2) + suit);
        }
        // Codes start at 1: kind 3 suit 0 is 1, and kind 4 suit 0 is cardPerSuit + 1.
        return (byte) ((kind - 3) * GameController.cardPerSuit + suit + 1);
    }

    /** Cards of the given kinds, each kind's copies in turn taking the next suit. */
    static byte[] hand(int... kinds) {
        byte[] cards = new byte[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            int suit = 0;
            // The suit counts the earlier copies of the same kind, so hand(5, 5, 9) gives suits 0,
            // 1 and 0.
            for (int j = 0; j < i; j++) {
                if (kinds[j] == kinds[i]) {
                    suit++;
                }
            }
            cards[i] = card(kinds[i], suit);
        }
        return cards;
    }

    /** A game model with no canvas, its table set for one deck (roleCount 1) or two (2). */
    static GameController bare(int roleCount) {
        GameController game = new GameController();
        Phone.call(game, "setPlayerCount", (byte) roleCount);
        return game;
    }

    /** A game model of the tests' own, drawing on the started game's canvas, with heroes seated and a hand dealt. */
    static GameController seated(Phone phone, int roleCount, int hero, int... opponents) {
        GameController game = bare(roleCount);
        Phone.set(game, "canvas", phone.canvas);
        game.hero = (byte) hero;
        for (int i = 0; i < opponents.length; i++) {
            game.slots[i] = (byte) opponents[i];
        }
        game.loadCharacters();
        return game;
    }

    static byte rank(GameController game, byte[] cards) {
        // rankOf is given a copy, so the caller's array stays as it was.
        return (Byte) Phone.call(game, "rankOf", cards.clone());
    }
}
