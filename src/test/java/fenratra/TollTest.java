package fenratra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: a stop beside the computer's house moves its toll from the player to the computer. */
public class TollTest {

    @Test
    public void eachLevelOfHouseTakesItsToll() {
        Phone.newGame(0, 1);
        // The computer's houses of levels 0 to 3 stand on the player's next four stops, and on its
        // own next four stops houses of level 3, which cost it nothing, so only tolls move money.
        int[] cells = {169, 200, 231, 262, 500, 469, 438, 407};
        for (int house = 0; house < 8; house++) {
            MainCanvas.mapData[0][cells[house] + 592] = (byte) (14 + Math.min(house, 3));
            MainCanvas.mapData[0][cells[house] + 1184] = 2;
        }
        int[] tolls = {10, 15, 25, 45};
        for (int level = 0; level < 4; level++) {
            Phone.die(level == 0 ? 0 : 1);
            Phone.roll();
            assertEquals(18, MainCanvas.screen);
            int playerMoney = Phone.player().money;
            int computerMoney = Phone.computer().money;
            Phone.press(Phone.LEFT_SOFT);
            assertEquals(playerMoney - tolls[level], Phone.player().money);
            assertEquals(computerMoney + tolls[level], Phone.computer().money);
            Phone.computerPlays();
        }
    }
}
