/*
 * Drives the menu to the exit question and checks both answers. The right soft key returns to
 * screen 2, and the left soft key ends the game loop, the canvas and the MIDlet together.
 */
package fenratra;

import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: the exit question; yes ends the game loop and the MIDlet, no goes back. */
public class ExitTest {

    @Test
    public void leftSoftKeyEndsTheMidletAndRightGoesBack() {
        Phone.start();
        Phone.menu();
        // UP then SELECT from the menu opens the exit question, screen 1.
        press(UP, SELECT);
        assertEquals(1, MainCanvas.screen);
        press(RIGHT_SOFT);
        assertEquals(2, MainCanvas.screen);
        press(SELECT);
        assertEquals(1, MainCanvas.screen);
        press(LEFT_SOFT);
        // The end is spread over the loop's thread and the host, so the test waits until all three
        // conditions hold.
        Phone.waitFor("the MIDlet's end", () -> MainCanvas.running == 0 && cMIDlet.gameCanvas == null
                && MIDletBridge.getMIDletContext(cMIDlet.instance) == null);
    }
}
