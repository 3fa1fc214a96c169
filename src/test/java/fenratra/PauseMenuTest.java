package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 18: the pause menu resumes, turns the sound, goes to the main menu and exits. */
public class PauseMenuTest {

    @Test
    public void resumeSoundMainMenuAndExit() {
        Phone.newGame(0, 1);
        press(LEFT_SOFT);
        assertEquals(22, MainCanvas.screen);
        press(SELECT);
        assertEquals(0, MainCanvas.screen);

        press(LEFT_SOFT, DOWN, DOWN, SELECT);
        assertEquals(0, MainCanvas.soundFlag);
        press(SELECT);
        assertEquals(1, MainCanvas.soundFlag);
        press(UP, SELECT);
        assertEquals(2, MainCanvas.screen);

        Phone.play(0, 1);
        press(LEFT_SOFT, UP, SELECT);
        Phone.waitFor("the MIDlet's end", () -> cMIDlet.gameCanvas == null
                && MIDletBridge.getMIDletContext(cMIDlet.instance) == null);
    }
}
