/*
 * MIDlet entry point that creates and initializes the game controller at construction, publishes
 * itself through static fields, and clears them on exit; the lifecycle start and pause callbacks
 * do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet {

    public static _Project instance = null;
    public static boolean running   = false;
    private GameController game;

    public _Project() {
        instance = this;
        running  = true;
        game     = new GameController();
        game.init();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        exitApp();
    }

    public final void exitApp() {
        // Static state is reset before notifyDestroyed, so running reads false once exit begins.
        instance = null;
        running  = false;
        notifyDestroyed();
    }
}
