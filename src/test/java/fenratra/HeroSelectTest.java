/*
 * Picks a hero for each side with wrapping left and right keys and checks their frameGroup and
 * stats on the board. It then draws a small sheet on the display thread with each turned flag and
 * reads back the pixels to check where a turned part lands.
 */
package fenratra;

import static fenratra.Phone.LEFT;
import static fenratra.Phone.LEFT_SOFT;
import static fenratra.Phone.RIGHT;
import static fenratra.Phone.press;
import static org.junit.Assert.assertEquals;

import com.nokia.mid.ui.DirectUtils;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 8: one hero for the player, one for the computer, with the hero table's stats. */
public class HeroSelectTest {

    @Test
    public void bothHeroesTakeTheirCharmAgilityAndMoney() {
        Phone.start();
        Phone.menu();
        Phone.heroSelect();
        // LEFT from the first hero wraps round to 3, and two RIGHTs from 3 wrap round to 1.
        press(LEFT);
        assertEquals(3, MainCanvas.heroIndex);
        press(RIGHT, RIGHT);
        assertEquals(1, MainCanvas.heroIndex);
        press(LEFT_SOFT);
        // Screen 4 is the computer's pick, and two RIGHTs from 1 reach hero 3.
        assertEquals(4, MainCanvas.screen);
        press(RIGHT, RIGHT, LEFT_SOFT);
        Phone.waitFor("the board", () -> MainCanvas.screen == 0);

        Sprite player = Phone.player();
        assertEquals("1 15 5 1000",
                player.frameGroup + " " + player.charm + " " + player.agility + " " + player.money);
        Sprite computer = Phone.computer();
        assertEquals("3 5 5 1200",
                computer.frameGroup + " " + computer.charm + " " + computer.agility + " " + computer.money);

        // Flags 4 to 7 cut a part from the turned sheet: the top left pixels 1 and 2 of this sheet,
        // turned a quarter clockwise (4), stand 1 over 2. Drawn on the host's thread, between paints.
        AtomicReference<String> drawn = new AtomicReference<>();
        // callSerially runs the drawing on the display thread, between paints.
        Display.getDisplay(cMIDlet.instance).callSerially(() -> {
            StringBuilder parts = new StringBuilder();
            Animation sheet = new Animation();
            // A 3 by 2 image whose pixel values 1 to 6 read back in the blue channel.
            sheet.image = Image.createRGBImage(new int[] {1, 2, 3, 4, 5, 6}, 3, 2, false);
            sheet.rects = new byte[] {0, 0, 2, 1};
            for (int flags = 4; flags < 8; flags++) {
                // A new mutable image starts white, so every pixel that is not white was drawn.
                Image screen = Image.createImage(10, 10);
                // drawFrame draws through these statics.
                MainCanvas.g = screen.getGraphics();
                MainCanvas.dg = DirectUtils.getDirectGraphics(MainCanvas.g);
                sheet.frameParts = new byte[][] {{0, (byte) flags, 0, 0}};
                sheet.drawFrame(5, 5, false, false, 0);
                int[] pixels = new int[100];
                screen.getRGB(pixels, 0, 10, 0, 0, 10, 10);
                parts.append(flags).append(':');
                for (int i = 0; i < 100; i++) {
                    if ((pixels[i] & 0xffffff) != 0xffffff) {
                        parts.append(' ').append(i % 10).append(',').append(i / 10).append('=').append(pixels[i] & 0xff);
                    }
                }
                parts.append(' ');
            }
            drawn.set(parts.toString());
        });
        Phone.waitFor("the turned parts", () -> drawn.get() != null);
        // Bit 1 shifts the pair one column right, to column 5. Bit 2 stacks 2 above 1 and moves it
        // up to rows 3 and 4.
        assertEquals("4: 4,5=1 4,6=2 5: 5,5=1 5,6=2 6: 4,3=2 4,4=1 7: 5,3=2 5,4=1 ", drawn.get());
    }
}
