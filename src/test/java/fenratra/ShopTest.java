package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: the item shop sells, refuses what the purse can't pay, and what is owned. */
public class ShopTest {

    static void buy() {
        press(LEFT_SOFT, LEFT_SOFT);
        assertEquals(4, MainCanvas.battleState);
    }

    @Test
    public void buyingSaysBoughtNotEnoughMoneyOrAlreadyOwned() {
        // Hero 2's charm of 5 meets no girl in the shop.
        Phone.newGame(2, 1);
        Phone.die(1);
        Phone.roll();
        assertEquals(9, MainCanvas.eventIndex);
        press(LEFT_SOFT, LEFT_SOFT);
        assertEquals(2, MainCanvas.battleState);
        Phone.player().money = 300;

        press(DOWN);
        buy();
        assertEquals("\u8d2d\u4e70\u6210\u529f", MainCanvas.resultText);
        assertEquals(200, Phone.player().money);
        assertEquals(1, GameLogic.itemTable[1][7]);

        press(LEFT_SOFT);
        buy();
        assertEquals("\u5df2\u7ecf\u6709\u6b64\u9053\u5177!", MainCanvas.resultText);
        press(LEFT_SOFT, DOWN, DOWN, DOWN);
        buy();
        assertEquals("\u94b1\u4e0d\u591f\u5440!\u5e05\u54e5!", MainCanvas.resultText);
        assertEquals(200, Phone.player().money);
        assertEquals(0, GameLogic.itemTable[4][7]);

        press(LEFT_SOFT, RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
    }
}
