package fenratra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: building on a plot, by the player on the prompt and by the computer on its own. */
public class PlotTest {

    @Test
    public void yesBuildsTheHouseAndTheComputerBuildsByItself() {
        Phone.newGame(0, 1);
        Phone.die(0);
        Phone.roll();
        assertEquals(5, MainCanvas.screen);
        assertEquals(0, MainCanvas.eventIndex);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the board", () -> MainCanvas.screen == 0);
        assertEquals(10, MainCanvas.mapData[0][169 + 592]);
        assertEquals(1, MainCanvas.mapData[0][169 + 1184]);
        assertEquals(995, Phone.player().money);

        Phone.computerPlays();
        assertEquals(995, Phone.computer().money);
        int built = 0;
        for (int cell = 0; cell < 592; cell++) {
            if (MainCanvas.mapData[0][cell + 1184] == 2 && MainCanvas.mapData[0][cell + 592] == 14) {
                built++;
            }
        }
        assertEquals(1, built);
    }
}
