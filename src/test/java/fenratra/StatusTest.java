package fenratra;

import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the owned items, selling at half price, and equipping a weapon. */
public class StatusTest {

    @Test
    public void sellingPaysHalfAndEquippingSetsAgility() {
        Phone.newGame(0, 1);
        GameLogic.itemTable[6][7] = 1;
        MainCanvas.wins = 2;
        press(RIGHT_SOFT);
        assertEquals(12, MainCanvas.screen);
        assertEquals(2, GameLogic.ownedItemCount);
        assertEquals("0 6", GameLogic.ownedItems[0] + " " + GameLogic.ownedItems[1]);

        press(LEFT_SOFT);
        assertEquals(21, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(12, MainCanvas.screen);
        assertEquals(1025, Phone.player().spriteId);
        assertEquals(0, GameLogic.itemTable[0][7]);
        assertEquals(6, GameLogic.ownedItems[0]);

        press(SELECT);
        assertEquals(42, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(10 + 7 + 2, Phone.player().originY);
        press(RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
    }
}
