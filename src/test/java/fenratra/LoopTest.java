package fenratra;

import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The loop: its four sides in order, and a lap that closes on the squares of the first. */
public class LoopTest {

    final StringBuilder sides = new StringBuilder("1");

    /** Notes each new side the player walks on, and declines every offer of a plot, a room or a fight. */
    void walkUntil(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            int side = Phone.player().mode;
            if (side != sides.charAt(sides.length() - 1) - '0') {
                sides.append(side);
            }
            if (MainCanvas.screen != 0) {
                Phone.press(Phone.RIGHT_SOFT);
            }
            Phone.pause();
        }
    }

    @Test
    public void eightWalksOfSixSquaresGoRoundTheLoopOnce() {
        Phone.newGame(0, 1);
        Phone.die(5);
        for (int walk = 0; walk < 8; walk++) {
            Phone.press(Phone.SELECT);
            walkUntil(() -> MainCanvas.currentPlayer == 1);
            walkUntil(() -> MainCanvas.currentPlayer == 0 && !GameLogic.started && MainCanvas.screen == 0);
        }
        assertEquals("12341", sides.toString());
        // A lap is 46 squares, so 48 end where the first lap's second square did.
        assertEquals(2, MainCanvas.game.stepCounters[0]);
        assertEquals("399 146", Phone.player().posX + " " + Phone.player().posY);
    }
}
