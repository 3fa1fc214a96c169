/*
 * Launches the MIDlet unpaid, then paid, and checks that the unpaid launch ends the MIDlet without
 * a canvas. The paid launch puts the canvas on the display, and the canvas's own thread then loads
 * the game up to screen 15.
 */
package fenratra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the launch check. */
public class LaunchTest {

    @Test
    public void unpaidEndsTheMidletAndPaidShowsTheGame() {
        // An unpaid launch ends the MIDlet before a canvas is made.
        Phone.launch();
        Phone.waitFor("the MIDlet's end", () -> cMIDlet.instance != null
                && MIDletBridge.getMIDletContext(cMIDlet.instance) == null);
        assertNull(cMIDlet.gameCanvas);

        TrialOnLaunches.setPaid(true);
        Phone.launch();
        assertNotNull(MIDletBridge.getMIDletContext(cMIDlet.instance));
        Phone.waitFor("the canvas on the display", () -> Display.getDisplay(cMIDlet.instance).getCurrent() != null);
        assertSame(cMIDlet.gameCanvas, Display.getDisplay(cMIDlet.instance).getCurrent());
        // Screen 15 shows that the loading thread has finished.
        Phone.waitFor("the canvas's thread to load the game", () -> MainCanvas.screen == 15);
    }
}
