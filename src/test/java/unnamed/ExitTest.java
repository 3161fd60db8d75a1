/*
 * Opens the menu's last item and checks that the MIDlet stops its tick thread and leaves the
 * emulator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        highlight(menu(), 5);
        // No wait for the events here: once the MIDlet is destroyed the host may serve none.
        keypad().keyPressed(code(Canvas.FIRE));
        waitFor("the ticker to end", () -> !main.ticker.isAlive());
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != main);
        // stop being set shows that the ticker was told to end, not only that its thread died.
        assertTrue(main.ticker.stop);
    }
}
