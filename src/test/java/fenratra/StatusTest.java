package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the owned items by pages of five, selling at half price, and equipping a weapon. */
public class StatusTest {

    @Test
    public void sellingPaysHalfAndEquippingSetsAgility() {
        Phone.newGame(0, 1);
        for (int item = 1; item <= 6; item++) {
            GameLogic.itemTable[item][7] = 1;
        }
        GameLogic.itemTable[10][7] = 1;
        MainCanvas.wins = 2;
        press(RIGHT_SOFT);
        assertEquals(12, MainCanvas.screen);
        // Each frame counts the owned items afresh.
        Phone.waitFor("eight items listed", () -> GameLogic.ownedItemCount == 8);

        press(LEFT_SOFT);
        assertEquals(21, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(12, MainCanvas.screen);
        assertEquals(1025, Phone.player().money);
        assertEquals(0, GameLogic.itemTable[0][7]);
        assertEquals(1, GameLogic.ownedItems[0]);

        // The sixth item opens the second page; item 6 adds 7 to the base agility of 10.
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals("5 1", MainCanvas.selectedIndex + " " + MainCanvas.subIndex);
        press(SELECT);
        assertEquals(42, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(10 + 7 + 2, Phone.player().agility);

        // Item 10, a gift, is not for sale.
        press(DOWN, LEFT_SOFT, LEFT_SOFT);
        assertEquals(21, MainCanvas.screen);
        assertEquals(1, GameLogic.itemTable[10][7]);
        press(RIGHT_SOFT, UP, UP);
        assertEquals("4 0", MainCanvas.selectedIndex + " " + MainCanvas.subIndex);
        press(RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
    }
}
