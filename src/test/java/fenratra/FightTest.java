/*
 * Sets turnCount to 7 to bring up the fight prompt, first declines it and then fights to a win,
 * using a healing item partway. The health, item count and reward checks follow each step of the
 * fight.
 */
package fenratra;

import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Job 17: the weekly fight, declined or fought to a win with a healing item used on the way. */
public class FightTest {

    /**
     * A turnCount of 7 brings up the prompt on screen 19.
     */
    static void week() {
        GameLogic.turnCount = 7;
        Phone.waitFor("the fight's prompt", () -> MainCanvas.screen == 19);
    }

    @Test
    public void attacksHealingAndTheWinsReward() {
        // Hero 2 hits for 15 / 2 = 7, hero 3 answers with 5 / 2 = 2.
        Phone.newGame(2, 3);
        week();
        press(RIGHT_SOFT);
        assertEquals(0, MainCanvas.screen);
        // Declining returns to the board and restarts the count.
        assertEquals(0, GameLogic.turnCount);

        week();
        press(LEFT_SOFT);
        assertEquals(3, MainCanvas.screen);
        assertEquals("50 50", Phone.player().health + " " + Phone.computer().health);
        press(LEFT_SOFT);
        Phone.waitFor("the answer", () -> MainCanvas.battleState == 0);
        // Each hit is taken off 50, so 50 - 7 = 43 and 50 - 2 = 48.
        assertEquals("48 43", Phone.player().health + " " + Phone.computer().health);

        // Item 0 heals 10, up to 50, and is used up.
        press(RIGHT_SOFT);
        Phone.waitFor("the item list", () -> MainCanvas.battleState == 5);
        press(LEFT_SOFT);
        assertEquals(0, GameLogic.itemTable[0][7]);
        Phone.waitFor("the answer", () -> MainCanvas.battleState == 0);
        // Healing tops 48 up to 50, and the computer's answer takes 2 back off, giving 48.
        assertEquals(48, Phone.player().health);

        // A fixed seed makes the rest of the fight repeatable.
        MainCanvas.random = new Random(5);
        // Each pass attacks once and waits for the round to settle; battleState 7 ends it.
        Phone.waitFor("the fight's end", () -> {
            press(LEFT_SOFT);
            Phone.waitFor("a round", () -> MainCanvas.battleState == 0 || MainCanvas.battleState == 7);
            return MainCanvas.battleState == 7;
        });
        assertTrue(MainCanvas.won);
        Phone.frames(10);
        assertEquals("16 1", Phone.player().agility + " " + MainCanvas.wins);
        int gift = cMIDlet.gameCanvas.rewardItem;
        // The reward is one of items 10 to 19 and lands in the player's items.
        assertTrue(gift >= 10 && gift < 20);
        assertEquals(1, GameLogic.itemTable[gift][7]);
        press(LEFT_SOFT);
        assertEquals(0, MainCanvas.screen);
        assertEquals(0, GameLogic.turnCount);
    }
}
