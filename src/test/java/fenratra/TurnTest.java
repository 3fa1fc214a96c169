package fenratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Job 9: the die, the walk, the camera, and the computer's turn. */
public class TurnTest {

    @Test
    public void thePlayerWalksTheFacePlusOneAndTheComputerAnswers() {
        Phone.newGame(0, 1);
        MainCanvas.random = new Random(9);
        Sprite player = Phone.player();
        int startX = player.posX;
        Sprite computer = Phone.computer();
        int computerX = computer.posX;
        Phone.roll();
        // Every first stop asks a question, and the die keeps its face while it does.
        int squares = MainCanvas.diceOffset / 10 + 1;
        assertEquals(squares, MainCanvas.game.stepCounters[0]);
        assertTrue(Math.abs(startX - 20 * squares - player.posX) <= squares);
        assertEquals(player.posX - 88, player.mapX);
        assertEquals(player.posY - 104, player.mapY);

        if (MainCanvas.screen != 0) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.computerPlays();
        squares = MainCanvas.game.moveDistance;
        assertEquals(squares, MainCanvas.game.stepCounters[1]);
        assertTrue(Math.abs(computerX + 20 * squares - computer.posX) <= squares);
        assertEquals(0, MainCanvas.screen);
    }
}
