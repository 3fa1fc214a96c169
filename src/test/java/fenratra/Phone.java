package fenratra;

import static org.junit.Assert.fail;

import com.sincetimes.billing.midp.TrialOnLaunches;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's Headless host and presses the canvas's keys as a player would. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void launch() {
        Headless.main(new String[] {"--appclassloader", "system", "fenratra.cMIDlet"});
    }

    /** Pays the billing stand-in, starts the MIDlet and waits for the title screen. */
    static void start() {
        TrialOnLaunches.setPaid(true);
        launch();
        waitFor("the title screen", () -> MainCanvas.screen == 15 && !MainCanvas.starting);
    }

    /** Each key goes down for two frames and up for two, so paint and then tickAll see it once. */
    static void press(int... keys) {
        MainCanvas canvas = cMIDlet.gameCanvas;
        for (int key : keys) {
            canvas.keyPressed(key);
            frames(2);
            canvas.keyReleased(key);
            frames(2);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            long frame = MainCanvas.frameStart;
            waitFor("a frame", () -> MainCanvas.frameStart != frame || MainCanvas.running == 0);
        }
    }

    /** Presses the key until the state is reached. */
    static void pressUntil(String what, int key, BooleanSupplier done) {
        waitFor(what, () -> {
            if (done.getAsBoolean()) {
                return true;
            }
            press(key);
            return false;
        });
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + " (screen " + MainCanvas.screen + ")");
            }
            pause();
        }
    }

    static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the title screen to the main menu. */
    static void menu() {
        press(SELECT);
        waitFor("the main menu", () -> MainCanvas.screen == 2);
    }

    /** From the main menu: new game, then the story paged to its end; ends on hero select. */
    static void heroSelect() {
        pressUntil("new game in the menu", DOWN, () -> MainCanvas.mainMenuIndex == 1);
        press(SELECT, LEFT_SOFT);
        waitFor("the story", () -> MainCanvas.screen == 9);
        pressUntil("the story's end", DOWN, () -> MainCanvas.screen != 9);
    }

    /** Starts the MIDlet and plays a new game with these heroes; ends on the board. */
    static void newGame(int playerHero, int computerHero) {
        start();
        menu();
        play(playerHero, computerHero);
    }

    /** From the main menu: a new game with these heroes; ends on the board. */
    static void play(int playerHero, int computerHero) {
        heroSelect();
        for (int hero : new int[] {playerHero, computerHero}) {
            pressUntil("hero " + hero, RIGHT, () -> MainCanvas.heroIndex == hero);
            press(LEFT_SOFT);
        }
        waitFor("the board", () -> MainCanvas.screen == 0);
    }

    /** Every throw of the die shows this face (0 to 5), so a walk is face + 1 squares. */
    static void die(final int face) {
        MainCanvas.random = new Random() {
            public int nextInt() {
                return face;
            }
        };
    }

    /** Where the computer stood when the player last threw the die. */
    static String computerFrom;

    static String place(Sprite sprite) {
        return sprite.posX + "," + sprite.posY;
    }

    /**
     * Throws the die on the board and waits until the player's walk has ended where it stops: on a
     * question, which waits for a key, or, where nothing is asked, with the computer's turn played.
     */
    static void roll() {
        String from = place(player());
        computerFrom = place(computer());
        press(SELECT);
        waitFor("the walk's end",
                () -> !place(player()).equals(from) && (MainCanvas.screen != 0 || computerPlayed()));
    }

    /** The computer has walked since the player's last throw and the turn is the player's again. */
    static boolean computerPlayed() {
        return !place(computer()).equals(computerFrom) && MainCanvas.currentPlayer == 0 && !GameLogic.started;
    }

    /** Waits until the computer has played after the player's last throw. */
    static void computerPlays() {
        waitFor("the computer's turn", Phone::computerPlayed);
    }

    static Sprite player() {
        return GameLogic.slots[0];
    }

    static Sprite computer() {
        return GameLogic.slots[1];
    }
}
