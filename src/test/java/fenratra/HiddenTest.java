/*
 * Covers the canvas with a Form during a game and checks that the pause menu comes up and ignores
 * keys. After the canvas is shown again, it checks that a key moves the pause selection. Frames
 * are awaited so that the host's paint on the show does not mix with the key.
 */
package fenratra;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 22: a screen over the board pauses the game until the canvas is shown again. */
public class HiddenTest {

    @Test
    public void coveringTheBoardOpensThePauseMenuAndStopsTheLoop() {
        Phone.newGame(0, 1);
        Display display = Display.getDisplay(cMIDlet.instance);
        // Showing any other Displayable hides the game canvas.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> MainCanvas.paused);
        assertEquals(22, MainCanvas.screen);
        Phone.press(Phone.DOWN);
        Phone.frames(5);
        // The selection stays -1, so the DOWN pressed during the pause did nothing.
        assertEquals(-1, MainCanvas.pauseSelection);

        display.setCurrent(cMIDlet.gameCanvas);
        // The host paints the canvas once on the show, so the key pressed while covered may or may
        // not reach the menu. Three frames after the show that paint and the tick after it are done.
        Phone.waitFor("the canvas shown", cMIDlet.gameCanvas::isShown);
        Phone.frames(3);
        int before = MainCanvas.pauseSelection;
        Phone.press(Phone.DOWN);
        // The selection wraps over five entries.
        Phone.waitFor("the loop to take a key", () -> MainCanvas.pauseSelection == (before + 1) % 5);
        assertEquals(22, MainCanvas.screen);
    }
}
