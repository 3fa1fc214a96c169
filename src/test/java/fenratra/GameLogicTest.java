/*
 * Calls GameLogic directly, with no screens or keys, to check the money limits, the prices and
 * tolls for each house, buying and selling in the weapon shop, and the caps on charm, agility and
 * healing. The slots are set up before each check, because the checks read the static slots and
 * itemTable.
 */
package fenratra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules under the jobs: money limits, prices and tolls, the shops' pages, and the caps of items. */
public class GameLogicTest {
    final GameLogic game = new GameLogic();

    @Test
    public void moneyStaysWithinItsLimitsAndZeroEndsTheGame() {
        game.setupSlot(0, 0);
        game.setupSlot(1, 3);
        // Money stops at 9999.
        game.changeBalance(9500, 0);
        assertEquals(9999, GameLogic.slots[0].money);
        MainCanvas.screen = 0;
        // Hero 3 starts with 1200, so losing 1300 stops at 0. The computer's slot brings screen 35
        // and the player's brings screen 40.
        game.changeBalance(-1300, 1);
        assertEquals("0 35", GameLogic.slots[1].money + " " + MainCanvas.screen);
        game.changeBalance(-10000, 0);
        assertEquals("0 40", GameLogic.slots[0].money + " " + MainCanvas.screen);
    }

    @Test
    public void pricesAndTollsRiseWithTheHouse() {
        // No house, then the player's (10 to 13) and the computer's (14 to 17) houses by level.
        int[] objects = {-1, 10, 11, 12, 13, 14, 15, 16, 17};
        StringBuilder table = new StringBuilder();
        for (int object : objects) {
            table.append(game.getHouseLevel(object)).append('/').append(game.getHouseCost(object)).append('/')
                    .append(game.getToll(object)).append(' ');
        }
        // The top house levels (13 and 17) report level and cost -1. Tolls step 10, 15, 25 and 45,
        // and no house costs 5 and takes no toll.
        assertEquals("0/5/0 1/10/10 2/20/15 3/40/25 -1/-1/45 1/10/10 2/20/15 3/40/25 -1/-1/45 ", table.toString());
    }

    @Test
    public void theWeaponShopsRowsAreItemsFiveToNine() {
        game.setupSlot(0, 0);
        GameLogic.itemTable[7][7] = 0;
        // The string is the result text for a purchase and is compared as it stands.
        assertEquals("\u8d2d\u4e70\u6210\u529f", game.tradeItem(2, 0, 8));
        assertEquals(1, GameLogic.itemTable[7][7]);
        assertEquals(700, GameLogic.slots[0].money);

        game.rebuildItemIndex();
        int slot = 0;
        while (GameLogic.ownedItems[slot] != 7) {
            slot++;
        }
        game.tradeItem(slot, 1, 0);
        assertEquals(0, GameLogic.itemTable[7][7]);
        // Selling item 7 returns 150, so money rises from 700 to 850.
        assertEquals(850, GameLogic.slots[0].money);
    }

    @Test
    public void charmAgilityAndHealingStopAtTheirCaps() {
        game.setupSlot(0, 0);
        game.setupSlot(1, 0);
        // Charm stops at 99.
        game.applyEffect(0, 0, 95);
        assertEquals(99, GameLogic.slots[0].charm);
        // Agility stops at 50 for both slots.
        game.applyEffect(1, 0, 45);
        assertEquals("50 50", GameLogic.slots[0].agility + " " + GameLogic.slots[1].agility);

        GameLogic.itemTable[3][7] = 1;
        GameLogic.slots[0].health = 20;
        game.clearOwnedItems();
        game.rebuildItemIndex();
        int slot = 0;
        while (GameLogic.ownedItems[slot] != 3) {
            slot++;
        }
        // Item 3 heals from 20 up to 50 and is used up.
        game.applyEffect(2, slot, 0);
        assertEquals(50, GameLogic.slots[0].health);
        assertEquals(0, GameLogic.itemTable[3][7]);
    }
}
