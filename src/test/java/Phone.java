import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless runner in this JVM and presses the phone's keys. */
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    final GameController game;

    private Phone(GameController game) {
        this.game = game;
    }

    /** Starts _Project on the large 240x320 device; the game's own thread then runs it at its own pace. */
    static Phone start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "_Project"});
        long end = System.currentTimeMillis() + 10000;
        while (_Project.instance == null || !(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(20);
        }
        Field field = _Project.class.getDeclaredField("game");
        field.setAccessible(true);
        return new Phone((GameController) field.get(_Project.instance));
    }

    /** Starts the game and answers the logo's sound question with "off", then waits for the main menu. */
    static Phone toMainMenu() throws Exception {
        Phone phone = start();
        phone.press(RIGHT_SOFT);
        phone.waitForScene(2, 30000);
        return phone;
    }

    /** A key pressed and let go, as the phone's keypad sends it. */
    void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        pause(150);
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

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
