package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 21: the sounds of /sound.bin play on menu moves while the sound is on. */
public class SoundTest {

    @Test
    public void menuMovesPlayUntilTheSoundIsTurnedOff() {
        Phone.start();
        assertEquals(13, MainCanvas.soundCount);
        Phone.menu();
        assertEquals(1, MainCanvas.sounds[9].getState());
        press(DOWN);
        assertEquals(0, MainCanvas.sounds[9].getState());

        press(DOWN, SELECT, SELECT);
        assertEquals(0, MainCanvas.soundFlag);
        assertEquals(1, MainCanvas.sounds[9].getState());
        press(RIGHT_SOFT, UP);
        assertEquals(1, MainCanvas.sounds[9].getState());
    }
}
