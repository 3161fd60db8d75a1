/*
 * Runs the game as a MIDlet that owns the Display, one LoadingCanvas and a ticker thread started
 * in the constructor. Every screen change starts at openScene, which shows the loading canvas and
 * hands it the target scene id and index. createScene builds a new scene for an id, and setScene
 * makes a scene both the current displayable and the ticker's runnable. The ticker's pause flag is
 * raised before each swap and lowered after it.
 */
package lormefen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.HighScoreCanvas;
import unnamed.LoadingCanvas;
import unnamed.GameLoopThread;
import unnamed.MenuCanvas;
import unnamed.NameInputForm;
import unnamed.Scene;

public class Main extends MIDlet {

    public Scene screen = null;
    public Display display;
    public GameLoopThread ticker;
    public LoadingCanvas loading;
    /**
     * Set only when pauseApp runs while a scene exists; startApp then skips reopening the menu, so
     * a resume keeps the current scene.
     */
    private boolean paused = false;

    public Main() {
        display = Display.getDisplay(this);
        loading = new LoadingCanvas(this);
        ticker = new GameLoopThread(this);
        // The thread is already running before startApp, so the first openScene only has to
        // redirect it.
        ticker.start();
    }

    public void startApp() throws MIDletStateChangeException {
        if (!paused) {
            openScene(Scene.SCENE_MENU, 0);
        }
    }

    public void pauseApp() {
        if (screen != null) {
            screen.pause();
            paused = true;
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.notifyDestroyed();
    }

    /**
     * Order matters: pause the ticker, reset and show the loader, point the ticker at it, resume,
     * then pass the old scene and start loading. Any exception is printed and swallowed, leaving
     * the loading canvas on screen.
     */
    public final void openScene(int scene, int index) {
        try {
            // suspend ticker while switching screens
            ticker.pause = true;

            // reset loading canvas state
            loading.reset();
            display.setCurrent(loading);

            // resume ticker on the loading canvas
            ticker.runnable = loading;
            ticker.pause = false;

            // hand the current scene to the loading canvas
            loading.currentScene = screen;
            loading.startLoad(scene, index);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The index is passed on to the menu, game and name-entry scenes; SCENE_END exits and returns
     * null, as does any unknown id.
     */
    public final Scene createScene(int scene, int index) {
        switch (scene) {
            case Scene.SCENE_MENU:
                return new MenuCanvas(this, index);
            case Scene.SCENE_HIGHSCORE:
                return new HighScoreCanvas(this);
            case Scene.SCENE_GAME:
                return new GameCanvas(this, index);
            case Scene.SCENE_ENTERNAME:
                return new NameInputForm(this, "高分！", index);
            case Scene.SCENE_END:
                exit();
                return null;
            default:
                return null;
        }
    }

    /**
     * The scene must also be a Displayable and a Runnable, or a ClassCastException is thrown after
     * the ticker was paused.
     */
    public final void setScene(Scene screen) {
        // suspend ticker while switching screens
        ticker.pause = true;

        this.screen = screen;
        display.setCurrent((Displayable) screen);
        // after screen readied, resume ticker
        ticker.runnable = (Runnable) screen;
        ticker.pause = false;
    }

    /**
     * The stop flag is raised before notifyDestroyed runs; a state-change exception is ignored.
     */
    public final void exit() {
        try {
            ticker.stop = true;
            destroyApp(false);
        } catch (MIDletStateChangeException ex) {
        }
    }
}
