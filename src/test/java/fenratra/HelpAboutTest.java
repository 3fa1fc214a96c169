/*
 * Opens help from the main menu, pages it with DOWN, and returns with the right soft key, then
 * does the same for about. textOffset and screen are read straight from MainCanvas after each key.
 */
package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the help text pages with down; help and about go back with the right soft key. */
public class HelpAboutTest {

    @Test
    public void helpPagesAndBothGoBack() {
        Phone.start();
        Phone.menu();
        // The fourth menu entry opens help, screen 20.
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(20, MainCanvas.screen);
        assertEquals(0, MainCanvas.textOffset);
        press(DOWN);
        // Each DOWN pages the text by 10.
        assertEquals(10, MainCanvas.textOffset);
        press(RIGHT_SOFT);
        assertEquals(2, MainCanvas.screen);

        // One more DOWN from where the menu was left opens about, screen 11.
        press(DOWN, SELECT);
        assertEquals(11, MainCanvas.screen);
        press(RIGHT_SOFT);
        assertEquals(2, MainCanvas.screen);
    }
}
