package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        choose(menu(), 5);
        waitFor("the ticker to end", () -> !main.ticker.isAlive());
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != main);
        assertTrue(main.ticker.stop);
    }
}
