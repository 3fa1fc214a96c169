package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: confirm, reset, the story paged with down, then hero select. */
public class NewGameTest {

    @Test
    public void confirmResetsAndTheStoryLeadsToHeroSelect() {
        Phone.start();
        Phone.menu();
        press(DOWN, SELECT);
        Phone.waitFor("the confirmation", () -> MainCanvas.screen == 7);
        GameLogic.itemTable[3][7] = 1;
        press(LEFT_SOFT);
        Phone.waitFor("the story", () -> MainCanvas.screen == 9);
        assertEquals(1, GameLogic.itemTable[0][7]);
        assertEquals(0, GameLogic.itemTable[3][7]);

        press(DOWN);
        assertEquals(10, MainCanvas.textOffset);
        assertEquals(9, MainCanvas.screen);
        press(DOWN);
        Phone.waitFor("hero select", () -> MainCanvas.screen == 4);
    }
}
