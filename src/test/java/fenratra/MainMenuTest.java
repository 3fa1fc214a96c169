package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the six entries of the main menu. */
public class MainMenuTest {

    @Test
    public void downAndUpWrapAndSelectOpensEachEntry() {
        Phone.start();
        Phone.menu();
        press(UP);
        assertEquals(5, MainCanvas.mainMenuIndex);
        press(DOWN);
        assertEquals(0, MainCanvas.mainMenuIndex);

        // Continue with no save ends on screen 32; then new game, settings, help, about and exit.
        int[] opened = {32, 7, 17, 20, 11, 1};
        for (int entry = 0; entry < 6; entry++) {
            assertEquals(entry, MainCanvas.mainMenuIndex);
            press(SELECT);
            final int screen = opened[entry];
            Phone.waitFor("screen " + screen, () -> MainCanvas.screen == screen);
            press(RIGHT_SOFT, DOWN);
        }
        assertEquals(0, MainCanvas.mainMenuIndex);
    }
}
