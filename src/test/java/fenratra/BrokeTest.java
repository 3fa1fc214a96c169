/*
 * Lets each side land on a toll that empties its purse, then checks the screen each side's empty
 * purse leads to and that the left soft key goes on to screen 2. The player's toll is set up
 * before a roll of the fixed die; the computer's is set up before its own turn.
 */
package fenratra;

import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 20: a toll that empties the player's purse loses the game, the computer's wins it. */
public class BrokeTest {

    @Test
    public void brokePlayerLosesAndBrokeComputerWins() {
        Phone.newGame(0, 1);
        Phone.die(0);
        // 14 is among the computer's houses in GameLogicTest, with a toll of 10, which matches the
        // player's 10.
        MainCanvas.mapData[0][169 + 592] = 14;
        MainCanvas.mapData[0][169 + 1184] = 2;
        Phone.player().money = 10;
        Phone.roll();
        press(LEFT_SOFT);
        assertEquals(0, Phone.player().money);
        assertEquals(40, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(2, MainCanvas.screen);

        Phone.play(0, 1);
        // The computer's first stop is cell 500, beside the player's house.
        MainCanvas.mapData[0][500 + 592] = 10;
        MainCanvas.mapData[0][500 + 1184] = 1;
        Phone.computer().money = 10;
        Phone.roll();
        press(RIGHT_SOFT);
        // The computer's turn runs on the game loop, so the test waits until it reaches the toll
        // screen.
        Phone.waitFor("the toll", () -> MainCanvas.screen == 18);
        press(LEFT_SOFT);
        assertEquals(0, Phone.computer().money);
        assertEquals(35, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(2, MainCanvas.screen);
    }
}
