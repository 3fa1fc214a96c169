package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: select turns the sound off and on; the right soft key goes back. */
public class SettingsTest {

    @Test
    public void selectTogglesTheSound() {
        Phone.start();
        Phone.menu();
        press(DOWN, DOWN, SELECT);
        assertEquals(17, MainCanvas.screen);
        press(SELECT);
        assertEquals(0, MainCanvas.soundFlag);
        press(SELECT);
        assertEquals(1, MainCanvas.soundFlag);
        press(RIGHT_SOFT);
        assertEquals(2, MainCanvas.screen);
    }
}
