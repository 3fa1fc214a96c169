/*
 * Fixes the die so the player enters a room, pursues the girl met there, and then tries giving her
 * an item from the gift list. pursue leaves the fight on battleState 2. From there a non-gift
 * item, her own gift, and an empty list are each tried across three turns, with the computer
 * played in between.
 */
package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT_SOFT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a girl met in a room refuses a non-gift item or none and is won by her own gift. */
public class EncounterTest {

    /** Takes the room's offer and pursues the girl met there; ends on the gift list. */
    static void pursue() {
        // Accepts the room and then the encounter. screen 10 with a nonzero encounterStep shows
        // that a girl was met.
        Phone.roll();
        press(LEFT_SOFT);
        assertEquals(10, MainCanvas.screen);
        assertTrue(MainCanvas.encounterStep != 0);
        press(LEFT_SOFT);
        assertEquals(2, MainCanvas.battleState);
    }

    @Test
    public void herGiftWinsHerHeartAndOtherItemsAreRefused() {
        Phone.newGame(0, 1);
        // Charm 10 meets girl 0 in the item shop; item 0, owned from the start, is no gift.
        Phone.die(1);
        pursue();
        assertEquals(0, MainCanvas.targetGirl);
        press(LEFT_SOFT);
        // The refusal sets cannotGive, and the count check after it shows the refused item is
        // kept.
        assertTrue(cMIDlet.gameCanvas.cannotGive);
        assertEquals(1, GameLogic.itemTable[0][7]);
        press(RIGHT_SOFT, RIGHT_SOFT);
        // Hands the turn to the computer so that the next roll is the player's again.
        Phone.computerPlays();

        // Charm 30 meets girl 3 in the first rest room; item 13 is her gift.
        Phone.player().charm = 30;
        GameLogic.itemTable[13][7] = 1;
        pursue();
        assertEquals(3, MainCanvas.targetGirl);
        // DOWN moves the gift list to item 13 before it is given.
        press(DOWN, LEFT_SOFT);
        assertTrue(MainCanvas.confessed);
        // A gift that is taken is used up.
        assertEquals(0, GameLogic.itemTable[13][7]);
        press(RIGHT_SOFT);
        assertEquals(30, MainCanvas.screen);
        press(LEFT_SOFT);
        assertEquals(2, MainCanvas.screen);

        // With no item owned the gift list is empty, and giving from it is refused.
        Phone.play(0, 1);
        GameLogic.itemTable[0][7] = 0;
        // Zeroes item 0 and clears the list, so the gift list is empty.
        MainCanvas.game.clearOwnedItems();
        pursue();
        press(LEFT_SOFT);
        // battleState 5 shows the test stays on the list after the refusal.
        assertEquals(5, MainCanvas.battleState);
        assertTrue(cMIDlet.gameCanvas.cannotGive);
    }
}
