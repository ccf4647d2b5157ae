import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless runner in this JVM and presses the phone's keys. */
final class Phone {

    /**
     * Key codes as the emulated device sends them: soft keys and arrows are negative.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * Number keys send their character codes, for example '0' is 48.
     */
    static final int KEY_0 = 48, KEY_1 = 49, KEY_5 = 53, KEY_7 = 55;

    final GameController game;
    final GameCanvas canvas;

    private Phone(GameController game, GameCanvas canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    /** Starts _Project on the large 240x320 device; the game's own thread then runs it at its own pace. */
    static Phone start() throws Exception {
        return start("memory");
    }

    /** Starts the game with its record store in memory, or in files ("file") that outlive the start. */
    static Phone start(String recordStore) throws Exception {
        // With the system class loader the game's classes are the ones the tests load, so the
        // statics the tests read are the game's own.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", recordStore, "--device", "org/microemu/device/large/device.xml", "_Project"});
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the midlet and for its canvas to become current.
        while (_Project.instance == null || !(display().getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(20);
        }
        return new Phone((GameController) field(_Project.instance, "game"), (GameCanvas) display().getCurrent());
    }

    /** Starts the game, answers the logo's sound question (left soft key on, right soft key off) and waits for the main menu. */
    static Phone toMainMenu(boolean sound) throws Exception {
        return toMainMenu(start(), sound);
    }

    private static Phone toMainMenu(Phone phone, boolean sound) {
        phone.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        phone.waitForScene(2, 30000);
        return phone;
    }

    /** As toMainMenu with the sound off, the record store kept in files under a home of the test class's own, empty at first. */
    static Phone toMainMenuKeepingRecords(Class<?> test) throws Exception {
        // A home for each test class, deleted first, so the records begin empty and other tests'
        // files never mix in.
        java.io.File home = new java.io.File("target/home-" + test.getSimpleName());
        delete(home);
        // Set before the start so that the file record store is created under this home.
        System.setProperty("user.home", home.getAbsolutePath());
        return toMainMenu(start("file"), false);
    }

    /** Ends the game from the main menu's exit, then starts it again as a new start would, its record store kept in files. */
    Phone restart() throws Exception {
        // Left and select open the exit question, and two right soft keys answer both questions,
        // as in the exit test.
        press(LEFT, SELECT, RIGHT_SOFT, RIGHT_SOFT);
        if (_Project.running) {
            throw new AssertionError("the game did not end");
        }
        // The classes stay loaded in this JVM, so their statics keep the ended game's values
        // unless they are set back here.
        GameController.scene = -1; // a new start begins with the classes' first values
        GameController.previousScene = 0;
        GameController.modeStep = 1;
        GameController.roleCount = 1;
        return toMainMenu(start("file"), false);
    }

    /** A key pressed and let go, as the phone's keypad sends it. */
    void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            pause(100);
            _Project midlet = _Project.instance;
            if (midlet != null) { // the key's work done before the next one, as a user's keys come one by one
                final java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
                // callSerially runs after the events already queued, so the latch opening means
                // the key has been handled. A wait over 5 s passes without failing.
                Display.getDisplay(midlet).callSerially(new Runnable() {
                    public void run() {
                        handled.countDown();
                    }
                });
                try {
                    handled.await(5, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private static void delete(java.io.File file) {
        java.io.File[] files = file.listFiles();
        // listFiles gives null for a plain or missing file. Children are deleted first so each
        // directory is empty when it is deleted.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** From the main menu: start, choose a mode (2 story, 3 free), then continue the saved record or start a new one. */
    void chooseMode(int mode, boolean newRecord) {
        press(SELECT);
        waitForScene(6, 5000);
        chooseModeAgain(mode, newRecord);
    }

    /** On the mode select screen: choose a mode (2 story, 3 free), then continue the saved record or start a new one. */
    void chooseModeAgain(int mode, boolean newRecord) {
        press(SELECT);
        // Mode 1 needs no step right and mode 2 needs one. Each pause lets the selection finish
        // moving.
        for (int i = 1; i < mode; i++) {
            press(RIGHT);
            pause(400);
        }
        press(SELECT, SELECT);
        if (newRecord) {
            // Down picks a new record in place of the saved one.
            press(DOWN);
        }
        press(SELECT);
    }

    /** From the main menu: start, then quick mode at a table of 3 seats; waits for the cards to be dealt. */
    void startQuickMatch() {
        press(SELECT);
        waitForScene(6, 5000);
        press(SELECT, SELECT, SELECT);
        waitForScene(3, 10000);
    }

    /** Plays the round to its end as a user would: passes the bids, plays the hint (0 then 5) or passes (1). */
    void playRound() {
        long end = System.currentTimeMillis() + 240000;
        // State 7 ends the round. The four-minute limit turns a stuck round into a failure.
        while (game.uiState != 7) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the round did not end");
            }
            if (game.menuOpen) {
                press(game.actorIndex == 0 ? RIGHT_SOFT : SELECT); // a hero's skill: the user's declined, another's seen
            }
            if (game.currentSeat == 0 && !game.cursorShown && !game.cardWaiting && !game.menuOpen) {
                if (game.uiState == 3 && !game.biddingDone) {
                    press(SELECT);
                } else if (game.uiState == 5) {
                    // KEY_0 asks for a hint and select plays it. If the turn is still the user's,
                    // KEY_1 passes.
                    press(KEY_0, SELECT);
                    if (game.currentSeat == 0 && !game.cardWaiting) {
                        press(KEY_1);
                    }
                    if (game.currentSeat == 0 && !game.cardWaiting && game.lastPlayer <= 0) {
                        press(KEY_7, LEFT, UP, SELECT); // leading: the last card alone
                    }
                }
            }
            pause(50);
        }
    }

    /** Waits for the deal, then has the bids begin at the given seat, which the game draws at random. */
    void firstToBid(int seat) {
        while (game.uiState != 1) {
            pause(20);
        }
        // Set while the deal is on (state 1), before the bids read the seat, and this overrides
        // the game's random draw.
        game.currentSeat = (byte) seat;
    }

    /** Waits for the skill dialog of the hero at the given seat. */
    void waitForSkill(int seat) {
        long end = System.currentTimeMillis() + 20000;
        while (!game.menuOpen || game.actorIndex != seat) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no skill dialog at seat " + seat);
            }
            pause(20);
        }
    }

    /** Another screen covers the game, as an incoming call does, and later gives the screen back. */
    void hide() {
        // Pauses let the game see the screen leave and come back.
        Display.getDisplay(_Project.instance).setCurrent(new Form("call"));
        pause(300);
    }

    void show() {
        Display.getDisplay(_Project.instance).setCurrent(canvas);
        pause(300);
    }

    void waitForScene(int scene, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (GameController.scene != scene) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("scene " + GameController.scene + " instead of " + scene);
            }
            pause(20);
        }
    }

    static Displayable current() {
        return display().getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Reads a field the game keeps to itself. */
    static Object field(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared on the target's own class, not inherited
            // ones.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method the game keeps to itself, as its own code calls it. */
    static Object call(Object target, String name, Object... args) {
        for (java.lang.reflect.Method method : target.getClass().getDeclaredMethods()) {
            // Matched by name and argument count only, so the first such overload is called.
            // Primitive parameters need their boxed values, for example a Byte for a byte.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Unwrapped so that the failure shows the game's own exception.
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
