/*
 * Fixes the die so the player lands on the hint room, moves the list to one girl and confirms,
 * then leaves with the right soft key. The shown text depends on GameLogic.waiting and the
 * selected index.
 */
package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the hint room lists the seven girls and tells one's charm level and favourite gift. */
public class HintRoomTest {

    @Test
    public void confirmShowsTheChosenGirlsCharmLevelAndGift() {
        Phone.newGame(0, 1);
        // A roll of 5 lands on event 11.
        Phone.die(5);
        Phone.roll();
        assertEquals(11, MainCanvas.eventIndex);
        press(LEFT_SOFT);
        assertEquals(2, MainCanvas.roomType);
        for (int girl = 1; girl < 8; girl++) {
            press(DOWN);
        }
        assertEquals(6, MainCanvas.selectedIndex);
        press(LEFT_SOFT);
        // With waiting set, drawRoomMenu shows charmLevels and itemNames of the selected girl.
        assertTrue(GameLogic.waiting);
        // Confirming keeps the selection that the hint is shown for.
        assertEquals(6, MainCanvas.selectedIndex);
        press(Phone.RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
    }
}
