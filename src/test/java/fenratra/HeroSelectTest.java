package fenratra;

import static fenratra.Phone.LEFT;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: one hero for the player, one for the computer, with the hero table's stats. */
public class HeroSelectTest {

    @Test
    public void bothHeroesTakeTheirCharmAgilityAndMoney() {
        Phone.start();
        Phone.menu();
        Phone.heroSelect();
        press(LEFT);
        assertEquals(3, MainCanvas.settingsIndex);
        press(RIGHT, RIGHT);
        assertEquals(1, MainCanvas.settingsIndex);
        press(LEFT_SOFT);
        assertEquals(4, MainCanvas.screen);
        press(RIGHT, RIGHT, LEFT_SOFT);
        Phone.waitFor("the board", () -> MainCanvas.screen == 0);

        Sprite player = Phone.player();
        assertEquals("1 15 5 1000", player.frameGroup + " " + player.originX + " " + player.originY + " " + player.spriteId);
        Sprite computer = Phone.computer();
        assertEquals("3 5 5 1200", computer.frameGroup + " " + computer.originX + " " + computer.originY + " " + computer.spriteId);
    }
}
