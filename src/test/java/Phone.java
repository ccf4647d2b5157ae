import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless runner in this JVM and presses the phone's keys. */
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int KEY_0 = 48, KEY_1 = 49, KEY_5 = 53, KEY_7 = 55, KEY_9 = 57;

    final GameController game;
    final GameCanvas canvas;

    private Phone(GameController game, GameCanvas canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    /** Starts _Project on the large 240x320 device; the game's own thread then runs it at its own pace. */
    static Phone start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "_Project"});
        long end = System.currentTimeMillis() + 10000;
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
        Phone phone = start();
        phone.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        phone.waitForScene(2, 30000);
        return phone;
    }

    /** A key pressed and let go, as the phone's keypad sends it. */
    void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            pause(150);
        }
    }

    /** Another screen covers the game, as an incoming call does, and later gives the screen back. */
    void hide() {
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
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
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
