/*
 * Starts the shared MIDlet and checks that the loading bar reached 100 before the opening ran into
 * the menu.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class StartTest {

    @Test
    public void startFillsTheBarThenRunsTheOpeningIntoTheMenu() throws Exception {
        start();
        MenuCanvas menu = scene(MenuCanvas.class);
        assertEquals(100, main.loading.progress);
        assertEquals(0, menu.state);
        // The opening counts as running once the mouse moves, or once the menu is already up.
        int x = menu.miceSprite.posX;
        waitFor("the mouse to run", () -> menu.state != 0 || menu.miceSprite.posX > x);
        waitFor("the menu", () -> menu.state == 1);
    }
}
