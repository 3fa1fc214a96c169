package fenratra;

import static fenratra.Phone.DOWN;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.SELECT;
import static fenratra.Phone.UP;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 19: the first save on a fresh record store, brought back by Continue. */
public class SaveTest {

    static String game() {
        StringBuilder state = new StringBuilder();
        for (int item = 0; item < 20; item++) {
            state.append(GameLogic.itemTable[item][7]).append(',');
        }
        for (Sprite slot : GameLogic.slots) {
            state.append(' ').append(Arrays.toString(new int[] {slot.charm, slot.agility, slot.money,
                    slot.posX, slot.posY, slot.direction, slot.frameGroup}));
        }
        return state.append(Arrays.toString(Arrays.copyOfRange(MainCanvas.mapData[0], 592, 1776))).toString();
    }

    @Test
    public void continueBringsBackTheSavedGame() throws Exception {
        Phone.newGame(0, 1);
        Phone.die(0);
        Phone.roll();
        press(LEFT_SOFT);
        Phone.computerPlays();
        GameLogic.itemTable[7][7] = 1;
        Phone.player().charm = 23;
        String saved = game();
        assertTrue(saved.contains(", 10, "));

        press(LEFT_SOFT, DOWN, DOWN, DOWN, SELECT);
        assertEquals(22, MainCanvas.screen);
        // The record: a saved flag, the 20 item counts, ..., and the object and owner layers.
        RecordStore store = RecordStore.openRecordStore("PRETTYRECORD", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1245, record.length);
        assertEquals("1 1 1 0", record[0] + " " + record[1] + " " + record[8] + " " + record[9]);
        assertEquals(10, record[61 + 169 * 2]);
        press(UP, UP, SELECT);
        assertEquals(2, MainCanvas.screen);
        Phone.player().charm = 1;
        Phone.computer().money = 1;
        Phone.player().posX = 0;

        Phone.pressUntil("continue in the menu", UP, () -> MainCanvas.mainMenuIndex == 0);
        press(SELECT);
        Phone.waitFor("the board", () -> MainCanvas.screen == 0);
        assertEquals(saved, game());
    }
}
