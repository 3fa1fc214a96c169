package fenratra;

import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: the first rest room takes 10 gold and gives 1 charm. */
public class RestRoomTest {

    @Test
    public void aNightTakesTheFeeAndAddsCharm() {
        Phone.newGame(0, 1);
        Phone.die(3);
        Phone.roll();
        assertEquals(8, MainCanvas.screen);
        assertEquals(5, MainCanvas.eventIndex);
        press(LEFT_SOFT);
        assertEquals(10, MainCanvas.screen);
        assertEquals(0, MainCanvas.roomType);
        press(LEFT_SOFT);
        assertEquals(990, Phone.player().money);
        assertEquals(11, Phone.player().charm);
        press(RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
    }
}
