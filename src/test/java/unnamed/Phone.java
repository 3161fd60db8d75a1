/*
 * Keeps one running MIDlet in a static field and gives the tests blocking steps over it. start
 * launches MicroEmulator headless once, and every other helper assumes main is already set. Keys
 * go in through the MIDlet's DisplayAccess, and handled then waits for a callSerially marker, so a
 * test reads state only after the host has served its events. waitFor polls any other condition up
 * to a limit. scene and menu build on these to reach a known screen from wherever the previous
 * test stopped.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import lormefen.Main;

import static org.junit.Assert.fail;

/**
 * Test helper: starts lormefen.Main in MicroEmulator in-process, once per JVM, and plays it the
 * way a person does, through the shown scene's keys.
 */
final class Phone {

    static Main main;

    /**
     * synchronized so that two callers cannot launch the emulator twice. The system class loader
     * makes the MIDlet's classes the same ones the tests cast to and read fields from.
     */
    static synchronized Main start() throws Exception {
        if (main == null) {
            Headless.main(new String[] {"--appclassloader", "system", "lormefen.Main"});
            waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Main);
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 20 ms for up to 15 s. The condition is checked once more after the last
        // sleep, and then fail ends the test with an AssertionError naming what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so waitFor and its callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a scene of this type is shown and ticked, and returns it. */
    static <T> T scene(Class<T> type) {
        // All three must agree, the type, the Display showing it and the ticker running it, so
        // that a test never acts on a scene only half switched in.
        waitFor(type.getSimpleName(), () -> type.isInstance(main.screen)
                && main.display.getCurrent() == main.screen && main.ticker.runnable == main.screen);
        return type.cast(main.screen);
    }

    /** The main menu, reached from wherever the last test left the game. */
    static MenuCanvas menu() throws Exception {
        start();
        waitFor("a scene", () -> main.screen != null && main.ticker.runnable == main.screen);
        // The opening, state 0, ends by itself, so it is waited out. Any other scene, or the menu
        // in another state, is replaced by opening the menu directly.
        if (main.screen instanceof MenuCanvas && ((MenuCanvas) main.screen).state == 0) {
            waitFor("the opening to end", () -> ((MenuCanvas) main.screen).state == 1);
        } else if (!(main.screen instanceof MenuCanvas) || ((MenuCanvas) main.screen).state != 1) {
            main.openScene(Scene.SCENE_MENU, 1);
        }
        MenuCanvas menu = scene(MenuCanvas.class);
        waitFor("the menu", () -> menu.state == 1);
        return menu;
    }

    /** Moves the highlight to item and opens it. */
    static void choose(MenuCanvas menu, int item) {
        highlight(menu, item);
        press(Canvas.FIRE);
    }

    static void highlight(MenuCanvas menu, int item) {
        // Only DOWN is pressed; the menu wraps, so every item is reached.
        while (menu.select != item) {
            press(Canvas.DOWN);
        }
    }

    static int code(int gameAction) {
        // The key code comes from the loading canvas's getKeyCode for that game action.
        return main.loading.getKeyCode(gameAction);
    }

    static void press(int gameAction) {
        key(code(gameAction));
    }

    /** A key pressed and released on the phone's keypad, delivered through the host's events. */
    static void key(int keyCode) {
        keypad().keyPressed(keyCode);
        keypad().keyReleased(keyCode);
        handled();
    }

    static DisplayAccess keypad() {
        return MIDletBridge.getMIDletAccess(main).getDisplayAccess();
    }

    /** Waits until the host has handled every event sent so far. */
    static void handled() {
        // callSerially runs after the events queued before it, so a count of 0 means they are
        // handled. waitFor rather than await bounds the wait.
        CountDownLatch done = new CountDownLatch(1);
        main.display.callSerially(done::countDown);
        waitFor("the events", () -> done.getCount() == 0);
    }

    static GameCanvas newGame() throws Exception {
        choose(menu(), 0);
        return scene(GameCanvas.class);
    }
}
