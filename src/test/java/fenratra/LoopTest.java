/*
 * Fixes the die and takes eight turns, declining every offer and letting the computer move. It
 * notes each change in the player's direction to check that the four sides come in order. The step
 * counter and position at the end show that the lap wraps.
 */
package fenratra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The loop: its four sides in order, and a lap that closes on the squares of the first. */
public class LoopTest {

    /**
     * Starts with the first side, so only later changes are appended.
     */
    final StringBuilder sides = new StringBuilder("1");

    /**
     * Throws the die, declines every offer of a plot, a room or a fight until the turn is the
     * player's again, and notes a new side.
     */
    void walk() {
        Phone.roll();
        Phone.waitFor("the player's turn again", () -> {
            if (MainCanvas.screen != 0) {
                Phone.press(Phone.RIGHT_SOFT);
            }
            // Waits until the board is back and the computer has had its turn.
            return MainCanvas.screen == 0 && Phone.computerPlayed();
        });
        int side = Phone.player().direction;
        if (side != sides.charAt(sides.length() - 1) - '0') {
            sides.append(side);
        }
    }

    @Test
    public void eightWalksOfSixSquaresGoRoundTheLoopOnce() {
        Phone.newGame(0, 1);
        // Each walk covers six squares.
        Phone.die(5);
        for (int walk = 0; walk < 8; walk++) {
            walk();
        }
        assertEquals("12341", sides.toString());
        // A lap is 46 squares, so 48 end where the first lap's second square did.
        assertEquals(2, MainCanvas.game.stepCounters[0]);
        assertEquals("399 146", Phone.player().posX + " " + Phone.player().posY);
    }
}
