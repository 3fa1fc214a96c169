/*
 * Runs a two-player board game on a 176 by 208 canvas, driven by one thread. run shows two splash
 * screens, then loops: tickAll updates the game, and refresh, through serviceRepaints, makes paint
 * draw that frame before the next tick. The static screen code picks both what tickAll updates and
 * what paint draws, and battleState is a sub-state reused by the battle, room, encounter and
 * hero-select screens. Key events only set bits in pressedKeys; paint turns them into one-frame
 * newKeys edges, which tickAll and drawChoiceButtons consume, so many soft-key actions happen
 * while drawing. The board lives in mapData[0] as tile, event and owner planes at offsets 0, 592
 * and 1184; it is drawn through a wrapping off-screen buffer and stored with player stats in one
 * RecordStore record, in the fixed field order shared by saveGame and loadSave.
 */
package fenratra;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static and shared with GameLogic's static slots, sprite sheets and item
 * table. g and dg exist only during paint, so every drawing helper must be reached from paint.
 */
public class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Board cells are 42 by 22 pixels. snapToCell and onMoveEnd hard-code 42, 21 and 11 instead of
     * reading these fields, so changing the fields alone would misalign the board.
     */
    static int tileWidth = 42;
    static int tileHeight = 22;
    static int roomType;
    /**
     * One layer whose three planes are read at offsets 0 (tile id), 592 (event) and 1184 (owner).
     * loadMap replaces the layer from the resource file, and loadSave then overlays saved event
     * and owner bytes.
     */
    static byte[][] mapData = new byte[1][];
    static byte[] extraBuffer = new byte[50];
    static int soundCount;
    static Sound[] sounds;
    /**
     * 1 when sound is on, 0 when off. Every toggle uses 1 - soundFlag, and playSound returns at
     * once while it is 0.
     */
    static byte soundFlag = 1;
    static boolean useGain = true;
    /**
     * Screen code that both tickAll and paint switch on; 6 is the first splash shown by run.
     */
    static int screen = 6;
    /**
     * The main loop in run keeps going while this is non-zero. The exit choices set it to 0, after
     * which run calls destroyApp.
     */
    static int running = 1;
    /**
     * Start time of the current frame in milliseconds; screen 15 also uses it as the clock for its
     * blinking prompt.
     */
    static long frameStart;
    static long frameTime;
    /**
     * Target length of one frame in milliseconds. run sleeps whatever is left of it, and leaving
     * screen 15 lowers it to 70.
     */
    static long frameDelay = 80L;
    static Font font;
    static short lineHeight;
    int cursor;
    /**
     * paint returns without drawing while this is false. run clears it just before loadImages,
     * which sets it again.
     */
    boolean initialized;
    cMIDlet midlet;
    /**
     * Both are set at the start of paint and nulled at its end, so the static drawing helpers only
     * work when called from within paint.
     */
    static Graphics g;
    static DirectGraphics dg;
    /**
     * While true, keyPressed and keyReleased ignore input. It is set during the splash and on
     * every loading step.
     */
    static boolean starting;
    static String[] stringTable;
    /**
     * Two-byte scratch filled by readUnsignedShort and readShort before readShortAt combines the
     * bytes.
     */
    static byte[] readBuf = new byte[4];
    /**
     * Index 0 holds the hero chooser, 1 the splash and 2 the menu picture, as loaded by
     * loadImages; drawBackground picks among them by type.
     */
    static Image[] backgroundImages = new Image[3];
    /**
     * Indexed by roomType, which onMoveEnd sets to 0 for events 3..6, 1 for events 7 and 8, and 2
     * for event 9.
     */
    static Image[] locationImages = new Image[3];
    static Image miscImage;
    static Image princessImage;
    static Image characterImage;
    static Image battleImage;
    static Image terrainImage;
    static Image winImage;
    static Image objectImage;
    static Image mapBuffer;
    /**
     * Number of text lines scrolled past the top in drawWrappedText; it advances by ten per page
     * and is reset to 0 when a text screen opens.
     */
    static int textOffset;
    static boolean textEnded;
    static boolean flagEnabled = true;
    /**
     * Sub-state shared by several screens: battle phases on screen 3, room and shop phases on
     * screen 10, encounter phases, and on screen 4 whether the player's (0) or the computer's hero
     * is being picked.
     */
    static byte battleState = 0;
    /**
     * Bits of keys released before paint had seen them pressed. paint then clears pressedKeys
     * after one frame, so a quick tap still counts.
     */
    private static int releasedKeys;
    /**
     * Bitmask from keyToMask of the key currently held. keyPressed replaces it, so only one key is
     * tracked at a time.
     */
    private static int pressedKeys;
    /**
     * Keys that went down since the previous paint: bits in pressedKeys that were not in lastKeys.
     * Handlers clear it after acting, so one press fires one action.
     */
    static int newKeys;
    static int lastKeys;
    /**
     * Slide offsets used by drawPanel modes 1 and 2 and by drawBattleFrame. scroll advances them,
     * and the exit paths reset them to 0.
     */
    static int shiftX;
    static int shiftY;
    /**
     * Current step of the frame-by-frame loader: 1..31 while loading and 0 otherwise.
     */
    static int loadStep;
    /**
     * -1 means none; 4 asks drawWrappedText to turn a page, or a text screen to move on.
     */
    static byte pendingAction = -1;
    static GameLogic game;

    /**
     * Six entries whose positions match the cases in handleMenuInput and the highlight in
     * drawMenuPanel.
     */
    final String[] mainMenu = {"\u7ee7\u7eed\u6e38\u620f",
        "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    /**
     * Indexed by eventIndex. 0..3 come from getHouseLevel for building, 4 is the prompt on screen
     * 8, and room events 3..9 map to 5..11 through eventIndex = tileEvent + 2.
     */
    final String[] eventTexts = {
        "\u8981\u5728\u8fd9\u76d6\u623f\u5c4b\u5417?\u9700\u82b1\u8d395\u91d1",
        "\u8981\u53471\u7ea7\u623f\u5c4b\u5417?\u9700\u82b1\u8d3910\u91d1",
        "\u8981\u53472\u7ea7\u623f\u5c4b\u5417?\u9700\u82b1\u8d3920\u91d1",
        "\u8981\u53473\u7ea7\u623f\u5c4b\u5417?\u9700\u82b1\u8d3940\u91d1",
        "\u5947\u602a\u7684\u623f\u5c4b,\u8981\u8fdb\u53bb\u5417?",
        "\u8fd9\u91cc\u662f\u5937\u7ea2\u9662,\u7559\u5bbf\u4e00\u665a10\u91d1!",
        "\u8fd9\u91cc\u662f\u5937\u9999\u9662,\u7559\u5bbf\u4e00\u665a20\u91d1!",
        "\u8fd9\u91cc\u662f\u5937\u6625\u9662,\u7559\u5bbf\u4e00\u665a40\u91d1!",
        "\u8fd9\u91cc\u662f\u9e8b\u9999\u9662,\u7559\u5bbf\u4e00\u665a80\u91d1!",
        "\u8fd9\u91cc\u662f\u9053\u5177\u5e97,\u8981\u8d2d\u4e70\u9053\u5177\u5417?",
        "\u8fd9\u91cc\u662f\u6b66\u5668\u5e97,\u8981\u5e2e\u5fd9\u5417?",
        "\u5c0f\u5b50,\u60f3\u77e5\u9053\u600e\u4e48\u8ffd\u5973\u5b69\u5417?"};
    /**
     * Pause-menu entries in the order tickAll's case 22 handles them; entry 2 gets the sound state
     * appended when drawn.
     */
    final String[] settingsMenu = {"\u8fd4\u56de\u6e38\u620f",
        "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u58f0\u97f3:", "\u4fdd\u5b58\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f"};
    //游戏当中的美女的名字
    final String[] girlNames = {"\u73ab\u8d35\u5983",
        "\u8d5b\u8c82\u7985", "\u7470\u662d\u541b", "\u77f3\u69b4\u59d0",
        "\u6f58\u91d1\u5b9d\u59b9", "\u6797\u8273\u5982",
        "\u7075\u767e\u5408"};
    /**
     * '^' separates the lines that drawWrappedText shows on screen 11.
     */
    static String credits =
            "\u53d1\u884c\u516c\u53f8:^\u793a\u4f8b\u516c\u53f8^\u5ba2\u670d\u90ae\u7bb1\uff1a^support@publisher.example^\u5ba2\u670d\u7535\u8bdd\uff1a^(000)00000000";
    static int mainMenuIndex;
    /**
     * Toggles between 0 and 1 on each tick of some screens, moving the arrow icons by one pixel so
     * they bob.
     */
    static int blinkFlag;
    /**
     * Hero under the selection marker, kept in 0..3 by the modulo in tickAll; it also picks the
     * three values in characterStats.
     */
    static int heroIndex;
    static Random random = new Random();
    static boolean flagActive = true;
    /**
     * Horizontal pixel offset of the die face within miscImage, always a multiple of 10.
     */
    static int diceOffset = 1;
    /**
     * Index into eventTexts for the prompt of the current stop. The room code subtracts 2 from it
     * to get the tile event back.
     */
    static int eventIndex;
    /**
     * Set when the build prompt is accepted, or at once for the computer; the next onMoveEnd then
     * makes the purchase.
     */
    static boolean buildConfirmed;
    InputStream inputStream = null;
    /**
     * Frames counted by tickAnimation after a move before the turn passes.
     */
    static byte animTick;
    /**
     * Fights won, stored as a single byte in the save record.
     */
    static byte wins;
    Image netImage;
    /**
     * Four strings per item, so item n starts at entry n * 4. drawShop shows entries +0 and +1 in
     * the row and +3 as the detail line, and drawBattle names reward items 10..19 from entries
     * 40..76.
     */
    static String[] shopItems = {
        "\u5927\u529b\u4e38", "50\u91d1", "25\u91d1",
        "\u6062\u590d\u73a9\u5bb65/1\u7684\u751f\u547d\u503c",
        "\u7075\u829d", "100\u91d1", "50\u91d1",
        "\u6062\u590d\u73a9\u5bb63/1\u7684\u751f\u547d\u503c",
        "\u4ed9\u4e39", "150\u91d1", "75\u91d1",
        "\u6062\u590d\u73a9\u5bb62/1\u7684\u751f\u547d\u503c",
        "\u65ad\u7eed\u818f", "200\u91d1", "100\u91d1",
        "\u6062\u590d\u73a9\u5bb6\u5168\u90e8\u751f\u547d\u503c",
        "\u5927\u8865\u4e38", "250\u91d1", "125\u91d1",
        "\u6062\u590d\u6240\u6709\u751f\u547d\u503c,\u6b66\u529b+5",
        "\u900d\u9065\u6247", "100\u91d1", "50\u91d1",
        "\u73a9\u5bb6\u653b\u51fb+5", "\u8c03\u60c5\u874c\u86aa", "200\u91d1",
        "100\u91d1", "\u73a9\u5bb6\u653b\u51fb+7",
        "\u98ce\u706b\u8f6e", "300\u91d1", "150\u91d1",
        "\u73a9\u5bb6\u653b\u51fb+9", "\u4ed9\u5973\u68d2", "400\u91d1",
        "200\u91d1", "\u73a9\u5bb6\u653b\u51fb+11", "\u8ff7\u9b42\u9999 ",
        "500\u91d1", "250\u91d1", "\u73a9\u5bb6\u653b\u51fb+13",
        "\u534a\u9897\u94bb\u77f3", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u88d9\u5b50", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u9999\u5305", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u6212\u6307", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u5b9d\u77f3\u9879\u94fe", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u8033\u73af", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u8349\u8393\u9970\u54c1", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u5927\u624b\u956f", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u91d1\u9501", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1",
        "\u739b\u7459", "0\u91d1", "0\u91d1", "\u6f02\u4eae\u7684\u9970\u54c1"
    };
    /**
     * Picked by selectedIndex in the hint room and shown next to the itemNames entry at the same
     * index.
     */
    static String[] charmLevels = {
        "\u9b45\u529b10\u4ee5\u4e0a", "\u9b45\u529b20\u4ee5\u4e0a",
        "\u9b45\u529b30\u4ee5\u4e0a", "\u9b45\u529b40\u4ee5\u4e0a",
        "\u9b45\u529b50\u4ee5\u4e0a", "\u9b45\u529b60\u4ee5\u4e0a",
        "\u9b45\u529b70\u4ee5\u4e0a", "\u82b1\u82b1\u516c\u5b50", "\u6c5f\u6e56\u5927\u4fa0",
        "\u5bcc\u7532\u4e00\u65b9"};
    static String[] itemNames = {
        "\u94bb\u77f3", "\u9999\u5305", "\u6212\u6307", "\u5b9d\u77f3\u9879\u94fe", "\u8033\u73af",
        "\u88d9\u5b50", "\u8349\u8393\u9970\u54c1", "\u6843\u5fc3\u6247\u5b50", "\u91d1\u9501", "\u739b\u7459"
    };
    /**
     * Selected row, shared by the shop, the hint-room list, the inventory and the item bars; most
     * exit paths reset it to 0.
     */
    static int selectedIndex;
    static int subIndex = 0;
    /**
     * 0 is the player and 1 the computer; tickAnimation flips it with (currentPlayer + 1) & 1.
     */
    static int currentPlayer = 0;
    static int targetGirl;
    /**
     * 0 when no toll is due. onMoveEnd sets 2 when the player stops on a computer-owned cell and 1
     * when the computer stops on a player-owned one.
     */
    static byte tollOwner;
    /**
     * Stored as a byte, so only tolls in -128..127 keep their value.
     */
    static byte feeAmount;
    static boolean animating;
    /**
     * Charm level from getCharmLevel when a room is entered; selectTarget resets it to 0 when too
     * low. Non-zero makes drawRoom show the encounter instead of the room menu.
     */
    static byte encounterStep;
    static String resultText;
    /**
     * Set when a gift matches targetGirl; leaving the encounter then goes to screen 30.
     */
    static boolean confessed;
    /**
     * Pause-menu position offset by one. -1 and 4 both highlight and act as entry 0, and 0..3
     * stand for entries 1..4 (see drawMenuPanel and tickAll).
     */
    static int pauseSelection = -1;
    static boolean won;
    /**
     * Set from the first boolean of the record; screen 31 goes to the no-save screen while it is
     * false.
     */
    static boolean saveExists;
    /**
     * Set by hideNotify and cleared by showNotify; while it is true, run neither ticks nor
     * repaints.
     */
    static boolean paused;
    /**
     * Range of tile columns and rows already rendered into mapBuffer. drawMap compares it with the
     * new visible range so it draws only the newly exposed strip.
     */
    int drawStartX;
    int drawEndX;
    int drawStartY;
    int drawEndY;
    /**
     * Makes the first drawMap render the whole visible range before any incremental updates.
     */
    static boolean firstDraw = true;
    /**
     * Size of mapBuffer, computed once in loadImagesStep.
     */
    static int bufferWidth;
    static int bufferHeight;
    static Graphics bufferGraphics;
    static DirectGraphics bufferDirect;
    /**
     * Item index 10..19 chosen after a fight and named on the result panel.
     */
    int rewardItem;
    /**
     * Frame counter for attack effects; it also decides when resolveBattleRound applies damage.
     */
    static int animStep;
    /**
     * Saved flag; while it is true, fights no longer hand out reward items.
     */
    static boolean allGiftsOwned;
    /**
     * Keeps a second save from being written until the pause menu is left.
     */
    boolean gameSaved;
    /**
     * 0 until selectTarget has run once for the current room visit.
     */
    static byte targetSelected;
    static String message;
    /**
     * Set by the encounter gift bar and the inventory, and read by their confirm states to show
     * the refusal text.
     */
    boolean cannotGive;
    /**
     * 0 for non-shop rooms, otherwise the shop's tile event (7 or 8). It picks the drawShop page
     * and is passed to tradeItem.
     */
    static byte itemType;
    /**
     * Six bytes per object tile id: source x, source y, clip width, clip height, x offset and y
     * offset. drawObjects reads source y and width with & 0xff, so -111 there stands for 145. For
     * tile 2, entries 12..17 give source (81, 117), size 31 by 26 and offset (5, -8).
     */
    public byte[] tileTable = new byte[]{ 0, 118, 31, 27, 5, -11,
                37, 123, 16, 15, 13, -1,
                81, 117, 31, 26, 5, -8, 0,
                0, 37, 35, 2, -16, 0, 35, 31,
                41, 6, -23, 0,  76, 38, 40,
                2, -21, 37, 0, 38, 43, 2, -24,
                122, 0, 42, 41, 0, -22,
                122,  41, 40, 45, 1, -26,
                122, 86, 40, 44, 1, -25,
 37, 43, 40, 37, 1, -17,
 38, 80, 42, 43, 0, -23,
 80, 0, 41, 56, 1, -36,
 80, 56, 42, 61, 0, -41,
 0, -111, 40,37,1,-17,
 81, -111, 42, 43, 0, -23,
 40, -118, 41, 56, 1, -36,
 123, -122, 42, 61, 0, -41,
};

    /**
     * Only records the MIDlet and the font metrics; images and data are loaded later by run and
     * advanceLoad.
     */
    public MainCanvas(cMIDlet dlet) {
        midlet = dlet;
        // Every layout offset uses the height of this font.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Cached as a short; every menu, text and label offset below steps by it.
        lineHeight = (short) font.getHeight();
        cursor = 0;
        initialized = false;
    }

    /**
     * After a move, waits until animTick passes 5 before handing over the turn. animTick is
     * incremented after the reset as well, so the next wait starts from 1. Does nothing while
     * GameLogic.waiting holds a prompt open.
     */
    static void tickAnimation() {
        if (animating && !GameLogic.waiting) {
            if (animTick > 5) {
                GameLogic.started = false;
                animating = false;
                animTick = 0;
                // Flips 0 to 1 and 1 to 0.
                currentPlayer = (currentPlayer + 1) & 1;
            }
            animTick++;
        }
    }

    /**
     * Draws the items one per lineHeight from y at x 96, with the selected row in the highlight
     * colour; it does not read keys.
     */
    void drawMenuList(String[] items, int selected, int y) {
        int x = 96;
        int count = items.length;
        int i = 0;
        while (i < count) {
            if (i == selected) {
                drawText(items[i], x, y, 16770143, 0);
            } else {
                drawText(items[i], x, y, 16711422, 0);
            }
            y += lineHeight;
            i++;
        }
    }

    /**
     * Lists one shop page. shopItems has 80 entries, four per item: mode 0 lists items 0..4
     * (entries 0..19), mode 1 items 5..9 (entries 20..39). selected is the row within the page, so
     * mode 1 with selected 2 highlights entry (2 + 5) * 4 = 28. top is the y of the first line.
     * Entries 40..79 (items 10..19) never appear here.
     */
    void drawShop(int selected, int top, int mode) {
        int x = 24;
        int i;

        int length = shopItems.length;
        int y = top;
        // Page-relative row plus five per page; the loop multiplies it by 4 to compare with an
        // entry index.
        int selectedRow = selected + mode * 5;
        int start;
        int end;
        if (mode == 0) {
            start = 0;
            end = length / 4;
            drawText("\u8d2d\u4e70\u9053\u5177", -1, 24, 16770143, 0);
        } else {
            start = shopItems.length / 4;
            // With 80 entries this is 40, so page 1 stops before items 10..19.
            end = length - 40;
            drawText("\u8d2d\u4e70\u6b66\u5668", -1, 24, 16770143, 0);
        }
        for (i = start; i < end; i += 4) {
            if (i == selectedRow * 4) {
                drawText(shopItems[i], x, y, 16770143, 0);
                drawText(shopItems[i + 1], 104, y, 16770143, 0);

                // Only the selected row gets its description, on a fixed line at y 128.
                drawText(shopItems[i + 3], -1, 128, 16770143, 0);
            } else {
                drawText(shopItems[i], x, y, 16711422, 0);
                drawText(shopItems[i + 1], 104, y, 16711422, 0);
            }
            y += lineHeight;
        }
    }

    /**
     * Keeps the splash and menu pictures when they are already loaded but always reloads the
     * chooser, then hands over to the loading screen 14.
     */
    void loadImages() {
        if (backgroundImages[1] == null) {
            loadImage(1, "/splash.png");  // 起始图片
        }
        if (backgroundImages[2] == null) {
            loadImage(2, "/menu.png");  // 主菜单
        }
        loadImage(0, "/chooser.png");
        textOffset = 0;
        screen = 14;
        initialized = true;
    }

    /**
     * Reads the map resource: three skipped header bytes, a width byte, a height byte, then width
     * * height * 3 bytes into mapData[0]. Returns the bytes consumed, or -1 if the resource is
     * missing or a read throws. Past the end of the stream read returns -1, which readFully stores
     * as byte -1.
     */
    int loadMap() {
        int byteCount = 0;

        try {
            InputStream stream = getClass().getResourceAsStream("/p.bin");
            // Read map metadata
            stream.read();
            stream.read();
            stream.read();
            byteCount += 3;
            int width = stream.read();
            int height = stream.read();
            byteCount += 2;
            int totalSize = width * height * 3;

            // Read tile layers
            for (int layer = 0; layer < 1; layer++) {
                mapData[layer] = new byte[totalSize];
                byteCount += readFully(stream, mapData[layer], 0, totalSize);
            }
            stream.close();
        } catch (Exception e) {
            return -1;
        }

        return byteCount;
    }

    /**
     * Moves the slide offsets by dx and dy on each call until both reach their limits, then moves
     * battleState on: to 2 on screen 10 and to 5 on screen 3. With the arguments (30, 176, 30,
     * 157) used here, the first call sets 30 and 176, and the second call already finds both
     * limits met.
     */
    void scroll(int dx, int dy, int maxX, int maxY) {
        if (shiftX >= maxX && shiftY >= maxY) {
            if (screen == 10) {
                battleState = 2;
            } else if (screen == 3) {
                battleState = 5;
            }
        } else {
            shiftX += dx;
            shiftY += dy;
        }
    }

    /**
     * Applies one hit and draws its effect. drawBattle first calls it on the frame where animStep
     * is 4, so damage lands on that frame only and frames 5..7 just animate. Example: agility 20
     * gives 10 damage, so a defender at 50 drops to 40. targetSlot 0 means the player is
     * attacking.
     */
    void resolveBattleRound(Sprite attacker, Sprite defender, int targetSlot) {
        if (animStep <= 4) {
            // Damage is half of the attacker's agility
            int damage = attacker.agility / 2;
            int defenderHP = defender.health;
            int opponentSlot = 1 - targetSlot;

            defenderHP -= damage;

            // A fatal hit ends the fight at once: won is true when the loser is slot 1, and the
            // health is not written back.
            if (defenderHP <= 0) {
                if (opponentSlot == 1) {
                    won = true;
                } else {
                    won = false;
                }

                battleState = 4;
                return;
            }
            // The result goes to the slot opposite targetSlot, which is the defender in both calls
            // from drawBattle.
            GameLogic.slots[opponentSlot].health = defenderHP;
        }
        // When the animation reaches 8 frames, the player's attack hands over to the computer's
        // counter (state 3), and the counter ends the round (state 0).
        if (targetSlot == 0) {
            if (animStep < 8) {
                GameLogic.spriteSheets[3].drawFrame(152, 119, false, false, animStep);
                animStep++;
            } else {
                animStep = 0;
                battleState = 3;
            }
        } else if (animStep < 8) {
            GameLogic.spriteSheets[3].drawFrame(25, 119, true, false, animStep);
            animStep++;
        } else {            //回合重新开始
            animStep = 0;
            battleState = 0;
        }
    }

    void drawBattle() {
        Sprite playerSlot = GameLogic.slots[0];
        Sprite aiSlot = GameLogic.slots[1];
        // Clears the screen, then drawBackground(4) adds the arena picture and its mirror image.
        drawBackground(0);
        drawBackground(4); //画背景

        drawPanel(2, 33, 173, 29, 6960384, 16575855, 6960384, 3);
        drawText("\u731b\u7537\u4e89\u9738\u8d5b", -1, 44, 16770143, 0);
        // The fill width is the slot's health inside a 50-pixel frame, so 50 HP fills it
        // and each point lost removes one pixel.
        drawFramedBox(6, 95, 50, 2, 16711680, 16575855, 6960384,
                GameLogic.slots[0].health);
        drawFramedBox(122, 95, 50, 2, 16711680, 16575855, 6960384,
                GameLogic.slots[1].health);

        byte playerFrame = GameLogic.slots[0].heroFrame;
        byte aiFrame = GameLogic.slots[1].heroFrame;
        // heroFrame holds the hero index + 2 (set on hero select), so heroes 0..3 use parts 1, 7,
        // 13 and 19.
        int playerPart = (playerFrame - 2) * 6 + 1;
        int aiPart = (aiFrame - 2) * 6 + 1;

        //画人物
        GameLogic.slots[0].drawPart(23, 140, true, false, playerPart);
        GameLogic.slots[1].drawPart(154, 140, false, false, aiPart);

        // The arguments are colour, x, y, width and height, so this blacks out a 176 by 18 strip
        // at y 190, the row where the soft-key labels are drawn.
        drawFilledBox(0, 0, 190, 176, 18);
        // States: 0 waits for attack or item, 1 plays the player's attack, 2 slides the item panel
        // in and 5 shows it, 3 plays the computer's counter, and 4, 6 and 7 show the result.
        switch (battleState) {
            case 0:
                drawChoiceButtons("攻击", "道具", 208);
                break;
            case 1: // 画男方的攻击
                // The first four frames show the attack effect; from the fifth frame on,
                // resolveBattleRound applies damage and continues the animation.
                if (animStep < 4) {
                    GameLogic.spriteSheets[3].drawFrame(21, 126, false, false, animStep);
                    animStep++;
                    break;
                }
                resolveBattleRound(playerSlot, aiSlot, 0);
                break;
            case 2:
            // State 2 only draws the panel while tickAll's scroll call slides it in; scroll moves
            // battleState to 5 once it is in place.
            case 5:
                drawBattleFrame();
                if (battleState == 5) {
                    game.rebuildItemIndex();
                    drawText("\u4f7f\u7528\u9053\u5177", -1, 24, 16770143, 0);
                    game.drawItemBar(selectedIndex, 44, 133);
                    // selectedIndex indexes ownedItems, where -1 marks an empty slot.
                    short itemId = GameLogic.ownedItems[selectedIndex];
                    if (itemId != -1) {
                        // Only usable items offer the use button
                        if (GameLogic.itemTable[itemId][3] == 2) {
                            drawChoiceButtons("使用", "返回", 208);
                        } else {
                            drawChoiceButtons(null, "返回", 208);
                        }
                    } else {
                        drawChoiceButtons(null, "返回", 208);
                    }
                    // The two arrows move in opposite directions by blinkFlag, one pixel per tick.
                    drawIcon(73, 111, 11, 7, 83, 42 - blinkFlag);
                    drawIcon(73, 104, 11, 7, 83, 112 + blinkFlag);
                }
                break;
            case 3: // 画电脑对玩家的攻击
                if (animStep < 4) {
                    GameLogic.spriteSheets[3].drawFrame(153, 126, false, false, animStep);
                    animStep++;
                } else {
                    resolveBattleRound(aiSlot, playerSlot, 1);
                }
                drawText("\u5bf9\u624b\u53cd\u51fb", -1, 194, 16770143, 0);
                break;
            case 4:
            case 6:
            case 7:
                drawPanel(20, 14, 137, 151, 6960384, 16575855, 6960384, 3);
                drawText("\u6218\u6597\u7ed3\u679c\u7edf\u8ba1", -1, 19, 16770143, 0);
                String winText = "\u6218\u6597\u7ed3\u679c:";
                String statsLabel = "\u6b66\u529b:+";
                String giftMessage = "\u606d\u559c,\u4f60\u83b7\u5f97\u4e86:";
                // A win adds 1 through applyEffect and the stats line shows +1; a loss shows +0.
                int winFlag = won ? 1 : 0;
                String winDisplay = new StringBuffer().append(winText)
                        .append(won ? "\u80dc\u5229" : "\u5931\u8d25").toString();
                String statsDisplay = new StringBuffer().append(statsLabel)
                        .append(String.valueOf(winFlag)).toString();
                drawText(winDisplay, -1, 19 + lineHeight, 16770143, 0);
                drawText(statsDisplay, -1, 19 + lineHeight * 2, 16770143, 0);
                // The result states run once each, one per frame: 4 applies the win bonus and
                // counts the win, 6 picks and gives a reward, and 7 shows it and waits for confirm.
                if (battleState == 4) {
                    battleState = 6;
                    if (won) {
                        game.applyEffect(1, 0, winFlag);
                        wins++;
                    }
                    break;
                }
                if (battleState == 6) {
                    // nextInt() % 10 lies in -9..9, so its absolute value plus 10 gives 10..19. If
                    // that item is not available, the state stays 6 and rolls again next frame,
                    // unless all gifts are owned.
                    int newItemIndex = Math.abs(random.nextInt() % 10) + 10;
                    if (!game.isAvailable(newItemIndex) && !allGiftsOwned) {
                        break;
                    }
                    rewardItem = newItemIndex;
                    if (won && !allGiftsOwned) {
                        game.addItem(rewardItem);
                    }
                    battleState = 7;
                    break;
                }
                if (battleState == 7) {
                    String itemDisplay = new StringBuffer().append(giftMessage)
                            .append(shopItems[rewardItem * 4]).toString();
                    if (won && !allGiftsOwned) {
                        drawText(itemDisplay, -1, 19 + lineHeight * 3, 16770143, 0);
                    }
                    // Reset here so the next slide-in of the item panel starts from its hidden
                    // position.
                    shiftX = 0;
                    shiftY = 0;
                    drawChoiceButtons("确定", null, 208);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes this frame's key edges first, then draws the current screen; choices made in
     * drawChoiceButtons and drawInventory change state during this call. Example: a held NUM5
     * gives pressedKeys 32; the first paint sees lastKeys 0 and sets newKeys to 32, and the next
     * sees lastKeys 32 and yields 0.
     */
    protected void paint(Graphics graphics) {
        newKeys = ~lastKeys & pressedKeys;
        lastKeys = pressedKeys;

        g = graphics;
        dg = DirectUtils.getDirectGraphics(graphics);

        // Edges are computed before this early return, so a press made while nothing is drawn is
        // used up rather than kept for later.
        if (!initialized || graphics == null) {
            return;
        }

        // Board screens share the map, HUD and frame border, then draw their own overlay in the
        // inner switch.
        switch (screen) {
            case 0:
            case 3:
            case 5:
            case 8:
            case 18:
            case 19:
            case 22:
            case 40:
                clearScreen(0);
                // The battle (3) draws its own background over the whole screen, so the map is
                // skipped.
                if (screen != 3) {
                    int mapX = GameLogic.slots[currentPlayer].mapX;
                    int mapY = GameLogic.slots[currentPlayer].mapY;
                    drawMap(mapX, mapY);
                    drawObjects(36, 16);
                }
                game.updateView();
                drawHud();
                switch (screen) {
                    case 0:
                        drawFilledBox(0, 0, 190, 176, 18);
                        // The menu and status labels, and with them their key actions, appear only
                        // on the player's turn when no roll is under way.
                        if (!GameLogic.started && currentPlayer == 0) {
                            drawChoiceButtons("菜单", "状态", 208);
                        }
                        break;
                    case 3:
                        drawBattle();
                        break;
                    case 5:
                        drawPanel(2, 64, 173, 48, 6960384, 16575855, 6960384, 1);
                        drawText(eventTexts[eventIndex], -1, 70, 16770143, 0);
                        drawChoiceButtons("是", "否", 112);
                        drawFilledBox(0, 0, 190, 176, 18);
                        break;
                    case 8:
                    case 18:
                        drawPanel(2, 64, 173, 48, 6960384, 16575855, 6960384, 1);
                        String feeMessage;
                        if (screen == 8) {
                            feeMessage = eventTexts[4];
                        } else if (tollOwner == 2) {
                            feeMessage = new StringBuffer().append("\u5bf9\u65b9\u6536\u53d6\u8fc7\u8def\u8d39")
                                    .append(feeAmount).append("\u91d1!")
                                    .toString();
                        } else {
                            feeMessage = new StringBuffer().append("\u5bf9\u65b9\u4ea4\u7eb3\u8fc7\u8def\u8d39")
                                    .append(feeAmount).append("\u91d1!")
                                    .toString();
                        }
                        drawText(feeMessage, -1, 70, 16770143, 0);
                        if (screen == 8) {
                            drawChoiceButtons("是", "否", 112);
                        } else {
                            drawChoiceButtons("确认", null, 112);
                        }
                        drawFilledBox(0, 0, 190, 176, 18);
                        break;
                    case 19: //选择打擂台
                        drawPanel(2, 64, 173, 48, 6960384, 16575855, 6960384, 1);
                        drawText("\u4e03\u65e5\u4e00\u6b21\u7684\u6253\u64c2\u5f00\u59cb\u4e86", -1, 70,
                                16770143, 0);
                        drawText("\u662f\u5426\u6311\u6218!", -1, 70 + lineHeight,
                                16770143, 0);
                        drawChoiceButtons("是", "否", 112);
                        drawFilledBox(0, 0, 190, 176, 18);
                        break;
                    case 22:
                        drawMenuPanel(80, pauseSelection, 16711422);
                        drawFilledBox(0, 0, 190, 176, 18);
                        if (gameSaved) {
                            drawText("游戏保存成功!!", -1, 208 - lineHeight, 16770143, 0);
                        }
                        break;
                    case 40:
                        drawFilledBox(0, 0, 190, 176, 18);
                        drawText("\u6655\u5440,\u7834\u4ea7\u4e86,\u6e38\u620f\u7ed3\u675f\u4e86!", -1,
                                70 - lineHeight, 16770143, 0);
                        drawChoiceButtons("菜单", null, 208);
                        break;
                    default:
                        break;
                }
                // The frame and corner ornaments go on top of every board screen.
                drawRouteOptions(3);
                break;
            case 1:
                drawBackground(1);
                drawText("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?", -1, 70 - lineHeight,
                        16711422, 0);
                drawChoiceButtons("是", "否", 208);
                break;
            case 2:
                drawBackground(2);
                drawMenuPanel(80, mainMenuIndex, 16711422);
                break;
            case 4:
                drawHeroSelect(blinkFlag);
                break;
            case 6:
            case 13:
                clearScreen(16777215);
                // The net picture is created lazily for both splash screens; if it fails to load,
                // the screen just stays white.
                if (netImage == null) {
                    try {
                        netImage = Image.createImage("/net.png");
                    } catch (Exception e) {
                    }
                }
                if (netImage != null) {
                    // Screen 6 shows one clipped part of the picture and keeps the image for
                    // screen 13.
                    if (screen == 6) {
                        g.setClip(37, 75, 116, 81);
                        g.drawImage(netImage, 37, 23, 20);
                        break;
                    }
                    g.setClip(56, 46, 49, 51);
                    g.drawImage(netImage, 56, 46, 20);
                    g.setClip(45, 117, 80, 49);
                    g.drawImage(netImage, -4, 117, 20);
                    // Screen 13 is its last use, so the image is released and garbage collection
                    // is requested.
                    netImage = null;
                    System.gc();
                }
                break;
            case 7:
                drawBackground(1);
                drawText("\u786e\u5b9a\u5f00\u59cb\u6e38\u620f?", -1, 70 - lineHeight,
                        16711422, 0);
                drawChoiceButtons("是", "否", 208);
                break;
            case 9:
                drawBackground(1);
                drawWrappedText("\u5f53\u65f6\u660e\u671d\u6c5f\u5357\u51fa\u73b0\u4e86^\u56db\u4e2a\u8457\u540d\u7684\u8bd7\u4eba,\u4eba^\u79f0\u201d\u6c5f\u5357\u56db\u5927\u624d\u5b50\u201d\u5404^\u4e2a\u90fd\u624d\u534e\u6a2a\u6ea2,\u98ce\u6d41^\u501c\u50a5,\u800c\u4e3a\u9996\u7684\u5510\u4f2f^\u864e\u66f4\u662f\u56db\u4eba\u4e4b\u9996!\u8fd9^\u5929\u56db\u4eba\u4e92\u76f8\u6500\u8c08\u7740,^\u7a81\u7136\u4e00\u7fa4\u8c8c\u4f3c\u5929\u4ed9\u7684^\u7f8e\u5973\u4ece\u4ed6\u4eec\u7684\u9762\u524d\u8d70^\u8fc7,\u56db\u4eba\u770b\u7684\u773c\u775b\u53d1^\u76f4,\u6ee1\u5634\u53e3\u6c34!\u5f53\u4ed6^\u4eec\u8fd8\u9676\u9189\u5728\u5e7b\u60f3\u4e2d\u7684^\u65f6\u5019,\u7f8e\u5973\u4eec\u5df2\u7ecf\u8d70\u8fdc\u4e86^,\u5f88\u4e45\u8fc7\u53bb\u4ed6\u4eec\u624d\u56de\u8fc7^\u795e\u513f\u6765,\u5f53\u5373\u56db\u4eba\u90fd\u6697^\u4e0b\u5b9a\u51b3\u5fc3\u8981\u8ffd\u6c42\u5979,\u4e8e^\u662f\u56db\u4e2a\u4eba\u7ade\u4e89\u5f00\u59cb\u4e86...", 30, 10, 16770143);
                drawIcon(73, 104, 11, 7, 82, 201);
                break;
            case 10:
                drawRoom(roomType);
                break;
            case 11:
            case 17:
            case 20:
                drawBackground(1);
                if (screen == 11) {     //游戏关于
                    drawWrappedText(credits, 30, 10, 16770143);
                } else if (screen == 20) {
                    drawWrappedText("\u73a9\u5bb6\u4e3a\u8ffd\u6c42\u81ea\u5df1\u5fc3\u4eea^\u7684\u5c11\u5973,\u800c\u4e0d\u60dc\u4e00\u5207^\u4ee3\u4ef7\u4e70\u5730\u8d2d\u623f\u6765\u8d5a\u94b1^\u6765\u8d2d\u4e70\u793c\u7269\u8d60\u9001\u5bf9\u65b9^,\u8ba8\u5bf9\u65b9\u5f00\u5fc3,\u4f46\u5176\u4e2d\u4f1a\u6709\u4eba^\u963b\u9976\u73a9\u5bb6,\u9700\u8981\u73a9\u5bb6^\u7528\u6218\u6597\u6765\u89e3\u51b3,\u6240\u4ee5^\u60f3\u5f88\u5feb\u8ffd\u5230\u5973\u5b69\u4e0d\u662f^\u90a3\u4e48\u5bb9\u6613\u7684\u4e8b\u60c5^\u6e38\u620f\u64cd\u4f5c\u8bf4\u660e^\u9ab0\u5b50\u6eda\u52a8\u65f6,\u6309\u4e0b5\u952e\u6216\u786e\u5b9a\u952e^\u6765\u505c\u6b62\u9ab0\u5b50,\u73a9\u5bb6\u5c06^\u6309\u7167\u9ab0\u5b50\u6b65\u4f10\u524d\u8fdb. ", 30, 10, 16770143);
                } else {
                    drawMenuPanel(80, mainMenuIndex, 16711422);
                }
                drawChoiceButtons(null, "返回", 208);
                break;
            case 12:
            case 21:
            case 42:
                drawInventory();
                break;
            case 14:
                drawBackground(2);
                // Show loading percentage
                if (loadStep < 30) {
                    String label = new StringBuffer().append("装载中 (")
                            .append(loadStep * 100 / 30)
                            .append("%)")
                            .toString();
                    drawText(label, -1, 150 + lineHeight, 16711422, 0);
                    drawProgressBar(loadStep, 31);
                }
                break;
            case 15:
                drawBackground(2);
                // Shows the prompt for 200 ms out of every 400 ms of the frame clock.
                if (frameStart % 400L < 200L) {
                    drawText("\u6309\u4efb\u610f\u952e\u8fdb\u5165", -1, 150, 16770143, 0);
                }
                break;
            case 30:
                drawBackground(1);
                drawText("\u606d\u559c!!\u606d\u559c!!\u606d\u559c!!", -1, 10, 16770143, 0);
                drawPanel(2, 64, 173, 74, 6960384, 16575855, 6960384, 1);
                g.drawImage(winImage, 2, 64, 20);
                drawChoiceButtons("菜单", null, 208);
                break;
            case 31:
            case 33:
                drawBackground(1);
                drawText("\u88c5\u8f7d\u4e2d...", -1, 150 + lineHeight, 16711422, 0);
                break;
            case 32:
                drawBackground(1);
                drawText("没有游戏存档", -1, 70 - lineHeight, 16711422, 0);
                drawChoiceButtons(null, "返回", 208);
                break;
            case 35:
                drawBackground(1);
                drawText("\u606d\u559c!!\u606d\u559c!!\u606d\u559c!!", -1, 10, 16770143, 0);
                drawText("\u4f60\u51fb\u8d25\u4e86\u5bf9\u624b,\u6210\u4e3a\u6c5f\u5357", -1, 10 + lineHeight, 16770143, 0);
                drawText("\u7b2c\u4e00\u5927\u7206\u53d1\u6237!!", -1, 10 + lineHeight * 2, 16770143, 0);
                drawChoiceButtons("菜单", null, 208);
                break;
            case 41:
                drawBackground(1);
                drawText("\u6ca1\u6709\u4efb\u4f55\u7f8e\u5973\u6570\u636e", -1, 70 - lineHeight, 16711422, 0);
                drawChoiceButtons(null, "返回", 208);
                break;
            default:
                break;
        }
        // A key released before paint saw it was recorded in releasedKeys. Once this frame has
        // produced its edge, the press is cleared, so a tap shorter than one frame still fires
        // once.
        if (releasedKeys != 0) {
            pressedKeys = 0; // Reset pressed keys after release processing
        }
        releasedKeys = 0;

        // Dropping the references stops the drawing helpers from being used outside paint with a
        // stale Graphics.
        g = null;
        dg = null;
    }

    /**
     * Confirm is -5 or NUM5 (0x4020) or key -6 (0x8000). 0x2940 (-4, -2, NUM6, NUM8) moves down
     * and 0x1414 (-3, -1, NUM4, NUM2) moves up, both wrapping over six items.
     */
    void handleMenuInput() {
        if ((newKeys & 0x4020) == 0 && (newKeys & 0x8000) == 0) {
            if ((newKeys & 0x2940) != 0) {
                playSound(9, 1);
                mainMenuIndex = (mainMenuIndex + 1) % 6;
                return;
            }
            if ((newKeys & 0x1414) != 0) {
                playSound(9, 1);
                // Adding 6 before subtracting keeps the result non-negative: from 0 it gives 5.
                mainMenuIndex = (mainMenuIndex + 6 - 1) % 6;
                return;
            }
            return;
        }
        // Each entry only switches the screen; tickAll and paint do the work on the next frame.
        switch (mainMenuIndex) {
            case 0:
                screen = 31;
                break;
            case 1:
                textOffset = 0;
                screen = 7;
                break;
            case 2:
                screen = 17;
                break;
            case 3:
                textOffset = 0;
                screen = 20;
                break;
            case 4:
                textOffset = 0;
                screen = 11;
                break;
            case 5:
                screen = 1;
                break;
            default:
                break;
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so each tick is followed by its own drawn frame
     * before the next tick starts.
     */
    private void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * On the first call it shows splash 6 for 1.5 s and splash 13 for 1 s. It then loops: tick and
     * draw unless paused, then sleep out the rest of the frame. When running becomes 0 the loop
     * ends and the MIDlet is destroyed.
     */
    public void run() {
        if (!initialized) {
            initialized = true;
            starting = true;
            screen = 6;
            refresh();
            try {
                Thread.sleep(1500L);
            } catch (Exception e) {
            }
            screen = 13;
            refresh();
            initialized = false;
            loadImages();
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
        while (running != 0) {
            frameStart = System.currentTimeMillis();
            // While the canvas is hidden (hideNotify), no ticks or repaints happen.
            if (paused) {
                Thread.yield();
            } else {
                tickAll();
                refresh();
            }
            try {
                frameTime = System.currentTimeMillis() - frameStart;
                // Sleeps only the remainder: a 30 ms frame with an 80 ms delay sleeps 50 ms.
                // Frames at or over the delay, or measured as 0 ms, do not sleep.
                if (frameTime > 0L && frameTime < frameDelay) {
                    Thread.sleep(frameDelay - frameTime);
                }
            } catch (Exception e) {
            }
        }
        resetFlags(0);
        midlet.destroyApp(true);
    }

    /**
     * Per-frame logic for the current screen, driven by the newKeys of the previous paint; most
     * soft-key actions live in drawChoiceButtons instead.
     */
    void tickAll() {
        if (starting) {
            starting = false;
        }
        switch (screen) {
            case 0:
            case 3:
            case 5:
                GameLogic.slots[currentPlayer].clampPosition();
                if (screen == 0) {//按确定键开始掷骰子
                    // -5 or NUM5 (16416) starts the dice roll when none is running.
                    if ((newKeys & 16416) != 0 && !GameLogic.started) {
                        GameLogic.started = true;
                    }
                    // More than six turns (days) bring up the tournament prompt (screen 19). The
                    // count is reset when the prompt is declined or the fight's result is
                    // confirmed.
                    if (GameLogic.turnCount > 6) {
                        screen = 19;
                    }
                    game.movePlayer(currentPlayer);
                    tickAnimation();
                    break;
                }
                // Screen 5 is the build prompt. onMoveEnd is run again on every frame, so once the
                // prompt is accepted (buildConfirmed) the purchase is made.
                if (screen == 5) {
                    onMoveEnd(GameLogic.slots[currentPlayer].posX, GameLogic.slots[currentPlayer].posY);
                    break;
                }
                // The battle's item panel slides in over two frames before scroll switches to
                // state 5.
                if (battleState == 2) {
                    scroll(30, 176, 30, 157);
                }
                blinkFlag = (blinkFlag + 1) & 1;
                break;
            case 2:
                handleMenuInput();
                break;
            case 4:
            case 11:
            case 16:
            case 20:
                // Key -7 (65536) leaves help, credits and settings for the main menu; hero select
                // ignores it here.
                if ((newKeys & 65536) != 0 && screen != 4) {
                    pendingAction = -1;
                    screen = 2;
                }
                if (screen == 20) {
                    // -2 or NUM8 (2304) asks for the next page; -1 or NUM2 (1028) jumps back to
                    // the first.
                    if ((newKeys & 2304) != 0) {
                        pendingAction = 4;
                    }
                    if ((newKeys & 1028) != 0) {
                        textOffset = 0;
                    }
                } else if (screen == 4) {
                    blinkFlag = (blinkFlag + 1) & 1;
                    // 0x2040 (-4, NUM6) moves right and 4112 (-3, NUM4) moves left, wrapping over
                    // four heroes.
                    if ((newKeys & 0x2040) != 0) {
                        heroIndex = (heroIndex + 1) % 4;
                    }
                    if ((newKeys & 4112) != 0) {
                        heroIndex = (heroIndex + 4 - 1) % 4;
                    }
                }
                break;
            case 9:
                // The story screen moves on only after drawWrappedText reports that the whole text
                // has been shown; until then the same keys turn pages.
                if ((newKeys & 2304) != 0) {
                    pendingAction = 4;
                }
                if (textEnded && pendingAction != -1) {
                    screen = 4;
                    pendingAction = -1;
                }
                break;
            case 10:
                // Shop and rest rooms: the shop list has five rows, so the selection stays in
                // 0..4. The hint room below allows 0..6 for its seven names.
                if (roomType != 2) {
                    if (battleState == 1) {
                        scroll(30, 176, 30, 157);
                    } else if (battleState == 2 && encounterStep == 0) {
                        if ((newKeys & 2304) != 0 && selectedIndex < 4) {
                            selectedIndex++;
                        }
                        if ((newKeys & 1028) != 0 && selectedIndex > 0) {
                            selectedIndex--;
                        }
                    }
                    break;
                }
                if (battleState == 1) {
                    scroll(30, 176, 30, 157);
                }
                // The hint-room list moves only while no hint is being shown.
                if (!GameLogic.waiting && battleState != 2) {
                    if ((newKeys & 2304) != 0 && selectedIndex < 6) {
                        selectedIndex++;
                    }
                    if ((newKeys & 1028) != 0 && selectedIndex > 0) {
                        selectedIndex--;
                    }
                }
                break;
            case 12:
                blinkFlag = (blinkFlag + 1) & 1;
                break;
            case 14:
                // Any exception during a loading step abandons loading and shows the main menu.
                try {
                    starting = true;
                    advanceLoad();
                } catch (Exception e) {
                    loadStep = 0;
                    screen = 2;
                }
                break;
            case 15:
                // Any key press continues from the title screen.
                if (newKeys != 0) {
                    pendingAction = 4;
                }
                if (pendingAction != -1) {
                    screen = 2;
                    pendingAction = -1;
                    // Play runs with a 70 ms frame from here on.
                    frameDelay = 70L;
                }
                break;
            case 17://声音标志位
                if ((newKeys & 16416) != 0) {
                    soundFlag = (byte) (1 - soundFlag);
                    if (soundFlag == 0) {
                        stopSounds();
                    }
                }
                break;
            case 22:
                // In-game pause menu
                if ((newKeys & 0x4020) != 0) {
                    int selection = pauseSelection + 1;

                    // 0: return to game, 1: main menu, 2: toggle sound, 3: save, 4: exit
                    switch (selection) {
                        case 1:
                            pauseSelection = -1;
                            gameSaved = false;
                            screen = 2;
                            resetFlags(0);
                            playSound(12, 1);
                            break;
                        case 2:
                            soundFlag = (byte) (1 - soundFlag);
                            resetFlags(soundFlag);
                            break;
                        case 3:
                            if (!gameSaved) {
                                saveGame();
                                gameSaved = true;
                            }
                            break;
                        case 4:
                            running = 0;
                            break;
                        default:
                            screen = 0;
                            gameSaved = false;
                            break;
                    }
                    // After any choice the confirm sound 11 also plays.
                    playSound(11, 1);
                } else if ((newKeys & 1028) != 0) {
                    playSound(9, 1);
                    // Both directions wrap over 0..4. Up from -1 gives 3 (the exit entry); down
                    // from 3 gives 4, which, like -1, stands for entry 0.
                    pauseSelection = ((pauseSelection + 5) - 1) % 5;
                } else if ((newKeys & 2304) != 0) {
                    playSound(9, 1);
                    pauseSelection = (pauseSelection + 1) % 5;
                }
                break;
            case 31:
                // resetGame reloads the fresh map first, so loadSave only overlays saved state on
                // a clean board.
                resetGame();
                loadSave();
                // Without a valid record, the no-save screen 32 is shown.
                if (!saveExists) {
                    screen = 32;
                } else {
                    resetFlags(soundFlag);
                    screen = 0;
                }
                break;
            case 33:
                // Draws the loading text before the slower reset runs.
                refresh();
                resetGame();
                resetFlags(soundFlag);
                screen = 9;
                break;
            default:
                break;
        }
    }

    /**
     * Turns one key code into one bit: NUM0..NUM9 are bits 0..9, codes -1..-7 bits 10..16, star
     * bit 18 and pound bit 19. Other codes give 0 and are ignored.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16384;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 2048;
            case -1:
                return 1024;
            case KEY_POUND:
                return 524288;
            case KEY_STAR:
                return 262144;
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_NUM9:
                return 512;
            default:
                return 0;
        }
    }

    /**
     * Hiding the canvas while on the board opens the pause menu, and paused stops the ticks until
     * showNotify.
     */
    protected void hideNotify() {
        if (screen == 0) {
            screen = 22;
        }
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }

    /**
     * Replaces the bits rather than adding to them, so pressing a second key drops the first.
     */
    protected void keyPressed(int k) {
        if (starting) {
            return;
        }
        pressedKeys = keyToMask(k);
    }

    /**
     * Sets the same bit again, which gives no new edge while the key stays held, so holding a key
     * does not repeat its action.
     */
    protected void keyRepeated(int k) {
        keyPressed(k);
    }

    /**
     * If paint has already seen the press, the bit is cleared now. Otherwise the release is
     * deferred through releasedKeys, so the press survives until one paint has seen it.
     */
    protected void keyReleased(int k) {
        if (starting) {
            return;
        }
        if ((lastKeys & keyToMask(k)) != 0) {
            pressedKeys &= ~keyToMask(k);
        } else {
            releasedKeys |= keyToMask(k);
        }
    }

    /**
     * Reads the sound bank: a 4-byte little-endian count N, then N 4-byte little-endian offsets,
     * then the data. The first offset is skipped, and each sound runs from the previous end
     * (starting at 0) to the next offset, giving N - 1 sounds. Example: N = 3 reads 12 offset
     * bytes and builds two sounds. Any exception stops loading and leaves the remaining entries
     * null.
     */
    void loadSounds() {
        try {
            InputStream is = getClass().getResourceAsStream("/sound.bin");
            byte[] buffer = new byte[4];
            readFully(is, buffer, 0, 4);
            soundCount = readLittleEndian(buffer, 0, 4) - 1;
            byte[] offsetBuffer = new byte[soundCount * 4 + 4];
            readFully(is, offsetBuffer, 0, soundCount * 4 + 4);
            int start = 0;
            sounds = new Sound[soundCount];
            for (int i = 0; i < soundCount; i++) {
                int end = readLittleEndian(offsetBuffer, i * 4 + 4, 4);
                int soundSize = end - start;
                byte[] soundData = new byte[soundSize];
                readFully(is, soundData, 0, soundSize);
                sounds[i] = new Sound(soundData, 1);
                start = end;
            }
            is.close();
        } catch (Exception e) {
        }
        logMessage("/original.mid");
    }

    /**
     * Plays sound i with loop count j. Out-of-range indexes, missing sounds and playback
     * exceptions are ignored, and nothing plays while sound is off.
     */
    void playSound(int i, int j) {
        if (soundFlag == 0 || i >= soundCount) {
            return;
        }
        if (i < 0 || sounds == null || sounds[i] == null) {
            return;
        }
        try {
            sounds[i].play(j);
        } catch (Exception e) {
        }
    }

    /**
     * Stops each sound whose getState() is 0 and, when useGain is set, sets its gain to 96; an
     * exception ends the loop early.
     */
    void stopSounds() {
        try {
            for (int i = 0; i < soundCount; i++) {
                if (sounds[i].getState() == 0) {
                    sounds[i].stop();
                }
                if (useGain) {
                    sounds[i].setGain(96);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the string table: a 2-byte big-endian count, a skipped table of 4 bytes per string,
     * then each string as a 2-byte length followed by that many UTF-8 bytes. Returns the bytes
     * counted, or 0 on any exception. A string longer than 256 bytes makes readFully stop early,
     * and new String then throws, so the result is 0.
     */
    int loadStrings() {
        try {
            InputStream inputStream = getClass().getResourceAsStream("/s.bin");
            int stringCount = readUnsignedShort(inputStream);
            skipBytes(inputStream, stringCount * 4);
            int bytesRead = 2 + stringCount * 4;
            byte[] buffer = new byte[256];
            // Allocated only on the first load; a later call reuses the array at its first size.
            if (stringTable == null) {
                stringTable = new String[stringCount];
            }
            for (int i = 0; i < stringCount; i++) {
                int strLength = readUnsignedShort(inputStream);
                readFully(inputStream, buffer, 0, strLength);
                stringTable[i] = new String(buffer, 0, strLength, "UTF-8");
                bytesRead += strLength;
            }
            inputStream.close();
            buffer = null;
            inputStream = null;
            return bytesRead;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads two bytes as a big-endian unsigned value. At end of stream both bytes are -1, which
     * gives 65535 rather than -1.
     */
    int readUnsignedShort(InputStream inputStream) {
        try {
            for (int i = 0; i < 2; i++) {
                readBuf[i] = ((byte) inputStream.read());
            }
            return readShortAt(readBuf, 0);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Combines two signed bytes big-endian, adding 256 for each negative one: bytes 0x01 and 0xFF
     * (-1) give 256 - 1 + 256 = 511, which is 0x01FF.
     */
    static int readShortAt(byte[] buffer, int index) {
        int highByte = buffer[index++];
        if (highByte < 0) {
            highByte += 256;
        }
        int result = (highByte << 8) + buffer[index];
        if (buffer[index] < 0) {
            result += 256;
        }
        return result;
    }

    /**
     * Consumes count bytes one read at a time and returns -1 in every case.
     */
    int skipBytes(InputStream inputStream, int count) {
        try {
            for (int i = 0; i < count; i++) {
                inputStream.read();
            }
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * Fills length bytes with single reads and returns length even when the stream has ended, each
     * missing byte becoming -1. It returns -1 only if a read or an array store throws.
     */
    static int readFully(InputStream inputStream, byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = ((byte) inputStream.read());
            }
            return length;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Builds the value from the highest-addressed byte down, so the first byte is the least
     * significant: bytes 0x34, 0x12 give 0x1234 (4660). Adding 256 for negative bytes undoes sign
     * extension.
     */
    int readLittleEndian(byte[] buffer, int offset, int length) {
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) + buffer[i + offset];
            if (buffer[i + offset] < 0) {
                result += 256;
            }
        }
        return result;
    }

    /**
     * Draws a panel as a filled rectangle with two outlines one and two pixels outside it. Mode i
     * = 1 shifts it by shiftX and mode 2 by shiftY, so panels slide with scroll; any other mode
     * draws it in place.
     */
    void drawPanel(int x, int y, int width, int height,
            int fillColor, int shadowColor, int highlightColor, int i) {
        int xOffset = 0;
        int yOffset = 0;
        if (i == 1) {
            xOffset = shiftX;
        } else if (i == 2) {
            yOffset = shiftY;
        }
        // Resets the clip to the full screen, because earlier helpers leave a small clip behind.
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);

        g.setColor(fillColor);
        g.fillRect(x + xOffset, y + yOffset, width, height);

        g.setColor(shadowColor);
        g.drawRect((x + xOffset) - 1, (y + yOffset) - 1, width, height);

        g.setColor(highlightColor);
        g.drawRect((x + xOffset) - 2, (y + yOffset) - 2,
                width + 2, height + 2);
    }

    /**
     * Like drawPanel, but the fill is fillWidth wide inside a frame of the given width, which
     * makes a bar. A fillWidth of 0 or less fills nothing, and one above the width spills past the
     * frame.
     */
    void drawFramedBox(int x, int y, int width, int height,
            int fillColor, int shadowColor, int highlightColor, int fillWidth) {
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        g.setColor(fillColor);
        g.fillRect(x, y, fillWidth, height);

        g.setColor(shadowColor);
        g.drawRect(x - 1, y - 1, width, height);

        // Draw outer highlight rectangle
        g.setColor(highlightColor);
        g.drawRect(x - 2, y - 2, width + 2, height + 2);
    }

    // Draws '^'-separated lines from a fixed top of 30, scrolled by textOffset
    void drawWrappedText(String text, int x, int y, int color) {
        int lineStart = 0;
        int numRows = 10;
        // Starts textOffset lines above the top, so earlier pages are laid out but not drawn; each
        // line takes lineHeight + 1 pixels.
        int lineY = 30 - textOffset * (lineHeight + 1);
        textEnded = false;
        int lineCount = 0;
        // Lays out lines until the ten rows below the top at 30 are filled.
        while (lineY < 30 + (lineHeight + 1) * numRows) {
            int lineEnd = text.indexOf('^', lineStart);
            if (lineEnd == -1) {
                lineEnd = text.length();
            }
            String line = text.substring(lineStart, lineEnd);
            // Lines scrolled above y 30 are skipped. Each visible line gets a shadow one pixel
            // down and right of the centred text.
            if (lineY >= 30) {
                drawText(line, (176 - font.stringWidth(line)) / 2 + 1, lineY + 1, 4473924, -1);
                drawText(line, -1, lineY, color, -1);
            }
            lineY += lineHeight + 1;
            lineStart = lineEnd + 1;
            // Past the last line: textEnded tells screens 9 and 20 that the whole text has been
            // shown, and the page does not advance.
            if (lineStart > text.length()) {
                textEnded = true;
                return;
            }
            lineCount++;
        }

        // Reached only when the window is full and more text remains; a pending request then turns
        // one page of ten lines.
        if (pendingAction != -1) {
            textOffset += numRows;
            clearPendingAction();
        }
    }

    /**
     * An x of -1 centres the text on the 176-pixel width. A non-negative shadowColor adds a
     * one-pixel outline by drawing four offset copies first, while -1 draws the text alone.
     */
    static void drawText(String text, int x, int y, int color, int shadowColor) {
        if (x == -1) {
            x = (176 - font.stringWidth(text)) / 2;
        }
        g.setFont(font);
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        if (shadowColor >= 0) {
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y, 20);
            g.drawString(text, x - 1, y, 20);
            g.drawString(text, x, y + 1, 20);
            g.drawString(text, x, y - 1, 20);
        }
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * The frame hangs at y -160, above the screen, and moves down with shiftY; after scroll sets
     * shiftY to 176, the panel top is at 16.
     */
    void drawBattleFrame() {
        drawPanel(17, -160, 143, 157, 16775348, 15636224, 12531200, 2);
        g.setColor(12531200);
        g.drawRect(18, -159 + shiftY, 139, 16);
        g.drawRect(18, -139 + shiftY, 139, 78);
        g.drawRect(18, -57 + shiftY, 139, 51);
        g.setColor(15636224);
        g.drawLine(18, -142 + shiftY, 157, -142 + shiftY);
        g.drawLine(18, -60 + shiftY, 157, -60 + shiftY);
    }

    /**
     * Encounter overlay: state 0 shows the prompt with two choices, 1 slides the gift panel in, 2
     * shows the item bar and records whether the selected item can be given, and 5 shows the
     * outcome.
     */
    void drawEncounter() {
        byte heroFrame = GameLogic.slots[0].heroFrame;

        drawBarShape(0, 0, 176, 191, -1037103870);
        GameLogic.spriteSheets[1].drawFrame(33, 103, false, false, targetGirl);   //每个美女的动画
        GameLogic.spriteSheets[0].drawFrame(143, 103, false, false, heroFrame);   //玩家人物动画
        drawPanel(2, 104, 173, 48, 6960384, 16575855, 6960384, 3);
        if (battleState == 0) {
            String promptText = new StringBuffer().append("\u4f60\u9047\u5230").append(girlNames[targetGirl])
                    .append(",\u8ffd\u6c42\u5979\u5417?").toString();
            drawText(promptText, -1, 110, 16770143, 0);
            drawChoiceButtons("是", "否", 152);
        } else if (battleState == 1) {
            drawBattleFrame();
        } else if (battleState == 2) {
            drawBattleFrame();
            drawBattleFrame();
            game.rebuildItemIndex();
            drawText("\u8d60\u9001\u7269\u54c1", -1, 24, 16770143, 0);
            game.drawItemBar(selectedIndex, 51, 133);
            short itemId = GameLogic.ownedItems[selectedIndex];
            // Column 2 of itemTable is -1 for items that cannot be given, and an empty slot (-1)
            // gives nothing; this sets cannotGive for the confirm step (state 5).
            short giftType = itemId == -1 ? -1 : GameLogic.itemTable[itemId][2];
            drawChoiceButtons("赠送", "退出", 208);
            if (giftType != -1) {
                cannotGive = false;
            } else {
                cannotGive = true;
            }
        } else if (battleState == 5) {
            if (!cannotGive) {
                short itemId = GameLogic.ownedItems[selectedIndex];
                if (itemId != -1) {
                    // Column 0 of an item row minus 10 names the girl the item suits; only a match
                    // with targetGirl sets confessed and changes message.
                    int girlNameIndex = GameLogic.itemTable[itemId][0] - 10;
                    if (girlNameIndex == targetGirl) {
                        message = "\u4f60\u864f\u83b7\u62c9\u5979\u7684\u82b3\u5fc3!!";
                        confessed = true;
                    }
                    // Uses the value in column 7 of the row that column 0 points to, and takes one
                    // away while it is above 0.
                    if (GameLogic.itemTable[girlNameIndex + 10][7] > 0) {
                        GameLogic.itemTable[girlNameIndex + 10][7]--;
                        game.clearOwnedItems();
                    }
                }
                drawPanel(2, 104, 173, 48, 6960384, 16575855, 6960384, 3);
                drawText(message, -1, 110, 16770143, 0);
                drawChoiceButtons(null, "退出", 208);
            } else {
                drawBattleFrame();
                drawBattleFrame();
                game.rebuildItemIndex();
                drawText("\u8d60\u9001\u7269\u54c1", -1, 24, 16770143, 0);
                game.drawItemBar(selectedIndex, 51, 133);
                drawPanel(2, 104, 173, 48, 6960384, 16575855, 6960384, 3);
                drawText("\u6b64\u9053\u5177\u65e0\u6cd5\u8d60\u9001!!!!", -1, 110, 16770143, 0);
                drawChoiceButtons(null, "退出", 208);
            }
        }
    }

    /**
     * Runs once per room visit (targetSelected is reset in onMoveEnd). roomEvent equals the
     * tile event, and encounterStep (from getCharmLevel) must meet the room's threshold. Events
     * 3..6 need at least the event number and target that index; 7 needs more than 0; 8 needs more
     * than 1; 9 needs at least 2. When it falls short, encounterStep is reset to 0 and the room
     * shows its own menu.
     */
    static void selectTarget(int kind) {
        if (targetSelected == 0) {
            int roomEvent = eventIndex - 2;
            int charmLevel = encounterStep;
            boolean charmEnough = charmLevel >= roomEvent;

            switch (kind) {
                case 0:
                    switch (roomEvent) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            if (charmEnough) {
                                targetGirl = roomEvent;
                            } else {
                                encounterStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    if (roomEvent == 7) {
                        if (charmLevel > 0) {
                            targetGirl = 0;
                        }
                    } else {
                        if (charmLevel > 1) {
                            targetGirl = 1;
                        } else {
                            encounterStep = 0;
                        }
                    }
                    break;
                case 2:
                    if (charmLevel >= 2) {
                        targetGirl = 2;
                    } else {
                        encounterStep = 0;
                    }
                    break;
                default:
                    break;
            }

            targetSelected = 1;
        }
    }

    /**
     * Draws the room picture for roomType, then either the room's own menu or, when a charm level
     * was kept, the encounter; the frame border goes on top.
     */
    void drawRoom(int roomType) {
        drawBackground(0);
        g.drawImage(locationImages[roomType], 0, 4, 20);
        if (encounterStep == 0) {
            drawRoomMenu(roomType);
        } else {
            drawEncounter();
        }
        drawRouteOptions(3);
    }

    /**
     * Chooses what to draw from battleState and roomType; drawChoiceButtons acts on the keys for
     * the labels drawn here.
     */
    void drawRoomMenu(int roomType) {
        switch (battleState) {
            case 0: {
                int yPos = 110;
                // The hint room lists the names. After confirm (GameLogic.waiting), it shows the
                // charm level and liked item for the selected row instead of the event text.
                if (roomType == 2) {
                    drawPanel(2, 13, 173, 48, 6960384, 16575855, 6960384, 1);
                    GameLogic.spriteSheets[0].drawFrame(33, 60, false, false, 1);
                    drawPanel(90, 64, 85, 126, 6960384, 16575855, 6960384, 3);
                    drawMenuList(girlNames, selectedIndex, 68);
                    if (!GameLogic.waiting) {
                        drawChoiceButtons("确认", "退出", 208);
                    }
                    yPos = 43;
                } else {
                    GameLogic.spriteSheets[0].drawFrame(33, 103, false, false, 0);
                    drawPanel(2, 104, 173, 48, 6960384, 16575855, 6960384, 1);
                    drawChoiceButtons("是", "否", 152);
                }
                if (!GameLogic.waiting) {
                    drawText(eventTexts[eventIndex], -1, yPos, 16770143, 0);
                    break;
                }
                // charmLevels and itemNames share selectedIndex, which tickAll keeps within 0..6
                // in this room.
                drawText(charmLevels[selectedIndex], 66, yPos - lineHeight, 16770143, 0);
                String giftMsg = new StringBuffer().append("\u5979\u597d\u8c61\u559c\u6b22")
                        .append(itemNames[selectedIndex]).toString();
                drawText(giftMsg, 66, yPos, 16770143, 0);
                drawChoiceButtons(null, "退出", 208);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
                if (roomType == 1) {
                    // Shop room
                    drawBattleFrame();
                    if (battleState != 1) {
                        // Tile event 7 opens the first shop page and event 8 the second.
                        if (itemType == 7) {
                            drawShop(selectedIndex, 44, 0);
                        } else {
                            drawShop(selectedIndex, 44, 1);
                        }
                    }
                    // State 2 is browsing, 3 is the buy confirmation, and 4 shows the result text
                    // from tradeItem.
                    if (battleState == 2) {
                        drawChoiceButtons("购买", "退出", 208);
                    } else if (battleState == 3) {
                        drawPanel(2, 84, 173, 48, 6960384, 16575855, 6960384, 1);
                        drawText("确定购买吗? ", -1, 90, 16770143, 0);
                        drawChoiceButtons("是", "否", 132);
                    } else if (battleState == 4) {
                        drawPanel(2, 84, 173, 48, 6960384, 16575855, 6960384, 1);
                        drawText(resultText, -1, 90, 16770143, 0);
                        drawChoiceButtons("确认", null, 132);
                    }
                    // Slot 0's money stays on screen while shopping.
                    game.drawNumber(GameLogic.slots[0].money, 74, 192, 0, true);
                    break;
                }
                if (roomType == 0) {
                    // Brothel rest room
                    if (battleState > 0) {
                        clearScreen(0);
                        drawChoiceButtons(null, "离开", 208);
                    }
                    drawText("\u4f11\u606f\u4e2d....\u8bf7\u52ff\u6253\u6270!!!", -1, 96, 16770143, 0);
                    drawText("\u6628\u665a\u8868\u73b0\u4e0d\u9519,\u9b45\u529b\u63d0\u5347!!", -1, 120, 16770143, 0);
                    break;
                }
                if (battleState >= 1) {
                    drawPanel(2, 13, 173, 48, 6960384, 16575855, 6960384, 3);
                    GameLogic.spriteSheets[0].drawFrame(33, 60, false, false, 1);
                    drawPanel(90, 64, 85, 126, 6960384, 16575855, 6960384, 3);
                    drawChoiceButtons(null, "退出", 208);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inventory screens: 12 browses, 21 confirms selling and 42 confirms equipping. All three
     * share this layout and the stats at the top.
     */
    void drawInventory() {
        if (screen == 12 || screen == 21 || screen == 42) {
            drawPanel(2, 2, 173, 205, 16775348, 15636224, 12531200, 1);
            g.setColor(12531200);
            g.drawRect(3, 153, 168, 50);
            g.drawRect(3, 62, 168, 87);
            g.drawRect(3, 3, 58, 55);
            g.drawRect(65, 3, 106, 55);
            g.setColor(6960384);
            g.fillRect(4, 4, 57, 54);
            drawIcon(73, 111, 11, 7, 83, 62 - blinkFlag);
            drawIcon(73, 104, 11, 7, 83, 141 + blinkFlag);
            game.rebuildItemIndex();
            game.drawItemBar(selectedIndex, 70, 156);
            short itemId = GameLogic.ownedItems[selectedIndex];
            // -5 or NUM5 while browsing asks to equip when GameLogic.canEquip allows it; the left
            // soft key leads to selling through drawChoiceButtons instead.
            if (GameLogic.canEquip && (newKeys & 16416) != 0 && screen == 12) {
                GameLogic.waiting = true;
                screen = 42;
            }
            if (screen == 42) {
                drawPanel(2, 84, 173, 48, 6960384, 16575855, 6960384, 1);
                drawText("\u4f60\u786e\u5b9a\u8981\u88c5\u5907\u6b64\u9053\u5177? ", -1, 90, 16770143, 0);
                drawChoiceButtons("是", "否", 132);
            } else if (screen == 12 && itemId != -1) {
                drawChoiceButtons("折半卖出", "返回", 208);
                // Column 8 of itemTable is -1 for items that cannot be sold; the result is read on
                // screen 21.
                if (GameLogic.itemTable[itemId][8] != -1) {
                    cannotGive = false;
                } else {
                    cannotGive = true;
                }
            } else if (itemId == -1) {
                drawChoiceButtons(null, "返回", 208);
            } else if (screen == 21) {
                drawPanel(2, 84, 173, 48, 6960384, 16575855, 6960384, 1);
                if (!cannotGive) {
                    drawText("\u786e\u5b9a\u6298\u4ef7\u5356\u6389\u5417? ", -1, 90, 16770143, 0);
                    drawChoiceButtons("是", "否", 132);
                } else {
                    // If item cannot be sold
                    drawText("\u6b64\u9053\u5177\u4e0d\u80fd\u5356\u6389!! ", -1, 90, 16770143, 0);
                    drawChoiceButtons(null, "返回", 132);
                }
            }
            // The picture of the selected item is frame itemId of sprite sheet 2.
            if (itemId != -1) {
                GameLogic.spriteSheets[2].drawFrame(30, 40, false, false, itemId);
            }
            drawIcon(48, 101, 25, 15, 74, 7);
            drawIcon(43, 116, 25, 15, 74, 24);
            drawIcon(22, 86, 27, 15, 74, 41);
            // Charm, agility and money are drawn in the same order as the three icons above.
            int charm = GameLogic.slots[0].charm;
            int agility = GameLogic.slots[0].agility;
            int money = GameLogic.slots[0].money;
            game.drawNumber(charm, 115, 8, 1, false);
            game.drawNumber(agility, 115, 25, 1, false);
            game.drawNumber(money, 103, 42, 0, false);
        }
    }

    /**
     * Loads into backgroundImages only. On failure the slot keeps its old value and false is
     * returned.
     */
    static boolean loadImage(int index, String resourcePath) {
        try {
            backgroundImages[index] = Image.createImage(resourcePath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Draws the soft-key labels, the left one at x 3 and the right one aligned 2 pixels from the
     * edge. It then acts on key -6 (32768) for the left label and -7 (65536) for the right, per
     * screen and battleState. A null label also disables its key, so each screen controls which
     * actions are possible by the labels it passes.
     */
    private void drawChoiceButtons(String leftText, String rightText, int varY) {
        if (leftText != null) {
            drawText(leftText, 3, varY - lineHeight, 16770143, 0);
        }
        if (rightText != null) {
            drawText(rightText, 176 - font.stringWidth(rightText) - 2, varY - lineHeight,
                    16770143, 0);
        }
        if (newKeys != 0) {
            if ((newKeys & 32768) != 0 && leftText != null) {
                // Cleared before acting, so a second call in the same frame cannot repeat the
                // action.
                newKeys = 0;
                switch (screen) {
                    case 0:
                        screen = 22;
                        break;
                    case 1://退出游戏
                        running = 0;
                        break;
                    case 3:
                        switch (battleState) {
                            case 0:
                                battleState = 1;
                                animStep = 0;
                                break;
                            case 5:
                                // Uses the selected item, then the computer counters.
                                game.applyEffect(2, selectedIndex, 0);
                                battleState = 3;
                                break;
                            case 7:
                                // Confirming the result returns to the board and restarts the turn
                                // count toward the next tournament.
                                battleState = 0;
                                GameLogic.turnCount = 0;
                                screen = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // Hero select runs twice. The first confirm sets the player's slot 0 and
                        // the second sets the computer's slot 1 and starts the board. heroFrame
                        // stores hero index + 2, which drawBattle turns back into a frame.
                        if (battleState == 0) {
                            GameLogic.slots[0].frameGroup = heroIndex;
                            game.setupSlot(0, heroIndex);
                            GameLogic.slots[0].heroFrame = (byte) (heroIndex + 2);
                            battleState = 1;
                            break;
                        }
                        GameLogic.slots[1].frameGroup = heroIndex;
                        game.setupSlot(1, heroIndex);
                        GameLogic.slots[1].heroFrame = (byte) (heroIndex + 2);
                        battleState = 0;
                        screen = 0;
                        break;
                    case 5:
                        // The build is carried out by the next onMoveEnd, which tickAll calls on
                        // every frame of screen 5.
                        buildConfirmed = true;
                        break;
                    case 7:
                        textOffset = 0;
                        // Screen 33 shows the loading text and then resets for a new game.
                        clearPendingAction();
                        screen = 33;
                        break;
                    case 8:
                        // Accepting the entry prompt opens the room and releases the wait set by
                        // onMoveEnd.
                        screen = 10;
                        GameLogic.waiting = false;
                        break;
                    case 10:
                        if (roomType != 2) {
                            switch (battleState) {
                                case 0:
                                    battleState = 1;
                                    // Rest rooms charge and add charm by tier: tile event 3 costs
                                    // 10 for 1 charm, 4 costs 20 for 2, 5 costs 40 for 4 and 6
                                    // costs 80 for 8. Other events charge 0.
                                    if (roomType == 0) {
                                        int cost = 0;
                                        int charmGain = 0;
                                        switch (eventIndex - 2) {
                                            case 3:
                                                cost = 10;
                                                charmGain = 1;
                                                break;
                                            case 4:
                                                cost = 20;
                                                charmGain = 2;
                                                break;
                                            case 5:
                                                cost = 40;
                                                charmGain = 4;
                                                break;
                                            case 6:
                                                cost = 80;
                                                charmGain = 8;
                                                break;
                                            default:
                                                break;
                                        }
                                        game.changeBalance(-cost, 0);
                                        game.applyEffect(0, 0, charmGain);
                                    }
                                    break;
                                case 2:
                                    // Without an encounter, browsing moves to the buy
                                    // confirmation; with one, the gift outcome state 5 is shown.
                                    if (encounterStep == 0) {
                                        battleState = 3;
                                        shiftX = 0;
                                        break;
                                    }
                                    battleState = 5;
                                    break;
                                case 3:
                                    battleState = 4;
                                    game.rebuildItemIndex();
                                    // tradeItem mode 0 buys the selected item from the itemType
                                    // page, and its message is shown in state 4.
                                    resultText = game.tradeItem(selectedIndex, 0, itemType);
                                    break;
                                case 4:
                                    battleState = 2;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (battleState) {
                                case 0:
                                    // In the hint room without an encounter, confirm shows the
                                    // hint for the selected name.
                                    if (encounterStep == 0) {
                                        GameLogic.waiting = true;
                                        break;
                                    }
                                    battleState = 1;
                                    break;
                                case 2:
                                    if (encounterStep != 0) {
                                        battleState = 5;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        subIndex = 0;
                        break;
                    case 12:
                        // Selling needs at least one owned item; the confirmation opens on screen
                        // 21.
                        if (!GameLogic.waiting && GameLogic.ownedItemCount > 0) {
                            GameLogic.waiting = true;
                            screen = 21;
                            newKeys = 0;
                        }
                        break;
                    case 18:
                        // tollOwner 2 means the player stopped on the computer's property and
                        // pays it; otherwise the computer pays the player. The second argument of
                        // changeBalance is the slot.
                        if (tollOwner == 2) {
                            game.changeBalance(-feeAmount, 0);
                            game.changeBalance(feeAmount, 1);
                        } else {
                            game.changeBalance(feeAmount, 0);
                            game.changeBalance(-feeAmount, 1);
                        }
                        tollOwner = 0;
                        // If changeBalance has switched to screen 40 or 35, that screen is kept;
                        // only otherwise does play return to the board.
                        if (screen != 40 && screen != 35) {
                            game.resetSlotState(currentPlayer);
                            screen = 0;
                        }
                        break;
                    case 19:
                        // Both fighters start at 50 health, which fills the 50-pixel bars in
                        // drawBattle.
                        GameLogic.slots[0].health = 50;
                        GameLogic.slots[1].health = 50;
                        game.ownershipChecked = 0;
                        screen = 3;
                        break;
                    case 21:
                    case 42:
                        if (screen == 21) {
                            // tradeItem mode 1 sells the selected item; screen 42 equips instead.
                            game.tradeItem(selectedIndex, 1, 0);
                        } else {
                            game.equipWeapon(GameLogic.equipItemId);
                        }
                        screen = 12;
                        GameLogic.waiting = false;
                        break;
                    case 30:
                    case 35:
                    case 40:
                        // These end screens return to the main menu.
                        resetFlags(2);
                        screen = 2;
                        break;
                    default:
                        break;
                }
            }
            if ((newKeys & 65536) != 0 && rightText != null) {
                newKeys = 0;
                switch (screen) {
                    case 0:
                        // The right label on the board opens the inventory.
                        screen = 12;
                        break;
                    case 1:
                    case 4:
                    case 7:
                    case 11:
                    case 17:
                    case 20:
                    case 32:
                    case 41:
                        pendingAction = -1;
                        screen = 2;
                        break;
                    case 3:
                        switch (battleState) {
                            case 0:
                                // Opens the item panel; tickAll slides it in, and scroll then
                                // moves on to state 5.
                                battleState = 2;
                                break;
                            case 5:
                                shiftX = 0;
                                shiftY = 0;
                                battleState = 0;
                                selectedIndex = 0;
                                subIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                    case 8:
                    case 10:
                        // Only the build prompt (5) calls resetSlotState. All three cases end on
                        // the board with the selection reset, unless an encounter path breaks out
                        // earlier.
                        if (screen == 5) {
                            game.resetSlotState(currentPlayer);
                        }
                        if (screen == 10) {
                            // Leaving an encounter: a match (confessed) goes to screen 30.
                            // Otherwise, from state 2 play returns to the board, and from other
                            // states to the room menu.
                            if (encounterStep != 0) {
                                if (battleState != 2) {
                                    shiftX = 0;
                                    shiftY = 0;
                                    battleState = 0;
                                    encounterStep = 0;
                                    if (confessed) {
                                        screen = 30;
                                        break;
                                    }
                                    selectedIndex = 0;
                                    break;
                                }
                                shiftX = 0;
                                shiftY = 0;
                                battleState = 0;
                                if (confessed) {
                                    screen = 30;
                                    break;
                                }
                                selectedIndex = 0;
                                screen = 0;
                                subIndex = 0;
                                break;
                            }
                            if (!GameLogic.waiting) {
                                // In the shop, declining the purchase returns to browsing instead
                                // of leaving.
                                if (battleState == 3) { //购买界面
                                    battleState = 2;
                                    break;
                                }
                                shiftX = 0;
                                shiftY = 0;
                                battleState = 0;
                            } else {
                                // A shown hint is closed and the room is left.
                                GameLogic.waiting = false;
                            }
                        }
                        selectedIndex = 0;
                        subIndex = 0;
                        screen = 0;
                        break;
                    case 12:
                    case 21:
                    case 42:
                        GameLogic.waiting = false;
                        // From a confirmation (21 or 42) the right key returns to browsing; from
                        // browsing (12) it returns to the board.
                        if (screen != 21 && screen != 42) {
                            if (screen == 12) {
                                screen = 0;
                                selectedIndex = 0;
                                subIndex = 0;
                            }
                            break;
                        }
                        screen = 12;
                        break;
                    case 19:
                        screen = 0;
                        // Declining the tournament also restarts the turn count.
                        GameLogic.turnCount = 0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs one loading step per frame while screen 14 is shown: logic, sounds, strings and
     * sprites, then ten image steps, then sheet set-up. Steps 15..22 do nothing but still advance
     * the bar. Step 31 resets the counter and moves on to the title screen 15.
     */
    void advanceLoad() {
        switch (++loadStep) {
            case 1:
                game = new GameLogic();
                break;
            case 2:
                loadSounds();
                break;
            case 3://读取了字符串s.bin的内容
                loadStrings();
                break;
            case 4:
                loadSprites();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // loadStep - 5 selects the image, so these steps cover cases 0..9 of
                // loadImagesStep.
                loadImagesStep();
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Runs eight times, once for each of steps 23..30.
                loadSheetImages();
                break;
            case 31:
                loadStep = 0;
                game.applyFirstItem();
                screen = 15;
                break;
            default:
                break;
        }
    }

    /**
     * Lets GameLogic load, then has each sprite sheet pick its image; exceptions are ignored so
     * loading carries on.
     */
    void loadSheetImages() {
        try {
            game.load(null, 0);
            // The misc, princess and character images are loaded by now (steps 7 to 9).
            for (int i = 0; i < GameLogic.spriteSheets.length; i++) {
                GameLogic.spriteSheets[i].selectImage();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Loads at most one image per call, chosen by loadStep - 5, and skips any image already
     * loaded, so a second loading pass does not reload them. Failures are ignored and leave the
     * field null.
     */
    static void loadImagesStep() {
        try {
            switch (loadStep - 5) {
                case 0:
                    // With 42 and 22: 176 + 84 = 260 and 260 & ~41 is still 260, so the width is
                    // 780; 252 + 44 = 296 and 296 & ~21 is 296, so the height is 888.
                    bufferWidth = (176 + (tileWidth << 1)) & ~(tileWidth - 1);
                    bufferWidth *= 3;
                    bufferHeight = (252 + (tileHeight << 1)) & ~(tileHeight - 1);
                    bufferHeight *= 3;
                    mapBuffer = Image.createImage(bufferWidth, bufferHeight);
                    bufferGraphics = mapBuffer.getGraphics();
                    bufferDirect = DirectUtils.getDirectGraphics(bufferGraphics);
                    break;
                case 1:
                    if (battleImage == null) {
                        battleImage = Image.createImage("/battle.png");
                    }
                    if (winImage == null) {
                        winImage = Image.createImage("/win.png");
                    }
                    break;
                case 2:
                    if (miscImage == null) {
                        miscImage = Image.createImage("/misc.png");
                    }
                    break;
                case 3:
                    if (princessImage == null) {
                        princessImage = Image.createImage("/princess.png");
                    }
                    break;
                case 4:
                    if (characterImage == null) {
                        characterImage = Image.createImage("/character.png");
                    }
                    break;
                case 5:
                    if (locationImages[0] == null) {
                        locationImages[0] = Image.createImage("/brothel.png");
                    }
                    break;
                case 6:
                    if (locationImages[1] == null) {
                        locationImages[1] = Image.createImage("/shop.png");
                    }
                    break;
                case 7:
                    if (locationImages[2] == null) {
                        locationImages[2] = Image.createImage("/hint.png");
                    }
                    break;
                case 8:
                    if (terrainImage == null) {
                        terrainImage = Image.createImage("/terrian.png");
                    }
                    break;
                case 9:
                    if (objectImage == null) {
                        objectImage = Image.createImage("/object.png");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads record 1 in the field order saveGame writes. A leading false, which is also what the
     * 700 zero bytes of a new record give, means no save. Exceptions are ignored.
     */
    static void loadSave() {
        byte[] emptyData = new byte[700];
        try {
            // Opening with true creates the store if it is missing.
            RecordStore recordStore = RecordStore.openRecordStore("PRETTYRECORD", true);
            if (recordStore.getNumRecords() > 0) {
                byte[] recordData = recordStore.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(recordData);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                saveExists = dataInputStream.readBoolean();
                int i;
                if (saveExists) {
                    for (i = 0; i < 20; i++) {
                        GameLogic.itemTable[i][7] = dataInputStream.readByte();
                    }
                    wins = dataInputStream.readByte();
                    game.secondPlayerAdjust = dataInputStream.readBoolean();
                    allGiftsOwned = dataInputStream.readBoolean();
                    GameLogic.turnCount = dataInputStream.readByte();
                    // charm and agility pass through single bytes, so only values in -128..127
                    // come back unchanged.
                    GameLogic.slots[0].charm = dataInputStream.readByte();
                    GameLogic.slots[1].charm = dataInputStream.readByte();
                    GameLogic.slots[0].agility = dataInputStream.readByte();
                    GameLogic.slots[1].agility = dataInputStream.readByte();
                    GameLogic.slots[0].money = dataInputStream.readInt();
                    GameLogic.slots[1].money = dataInputStream.readInt();
                    GameLogic.slots[0].posX = dataInputStream.readInt();
                    GameLogic.slots[0].posY = dataInputStream.readInt();
                    GameLogic.slots[1].posX = dataInputStream.readInt();
                    GameLogic.slots[1].posY = dataInputStream.readInt();
                    GameLogic.slots[0].direction = dataInputStream.readByte();
                    GameLogic.slots[1].direction = dataInputStream.readByte();
                    game.stepCounters[0] = dataInputStream.readByte();
                    game.stepCounters[1] = dataInputStream.readByte();
                    GameLogic.slots[0].heroFrame = dataInputStream.readByte();
                    GameLogic.slots[1].heroFrame = dataInputStream.readByte();
                    GameLogic.slots[0].frameGroup = dataInputStream.readByte();
                    GameLogic.slots[1].frameGroup = dataInputStream.readByte();
                    // Object layer starts at 592, owner layer at 1184
                    for (i = 0; i < 592; i++) {
                        byte layer0 = dataInputStream.readByte();
                        byte layer1 = dataInputStream.readByte();
                        // Only owned cells are copied back, so unowned cells keep the event and
                        // owner bytes from the map resource loaded just before.
                        if (layer1 != 0) {
                            mapData[0][i + 592] = layer0;
                            mapData[0][i + 1184] = layer1;
                        }
                    }
                }
            } else {
                recordStore.addRecord(emptyData, 0, emptyData.length);
                saveExists = false;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the record in the order loadSave reads it: a true flag, 20 column-7 item values,
     * wins, two flags, the turn count, charm and agility as bytes, money and positions as ints,
     * four byte pairs, then 592 event and owner byte pairs, 1245 bytes in all. Errors are ignored.
     */
    static void saveGame() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(true);
            for (int i = 0; i < 20; i++) {
                dataOutputStream.writeByte(GameLogic.itemTable[i][7]);
            }
            dataOutputStream.writeByte(wins);
            dataOutputStream.writeBoolean(game.secondPlayerAdjust);
            dataOutputStream.writeBoolean(allGiftsOwned);
            dataOutputStream.writeByte(GameLogic.turnCount);
            dataOutputStream.writeByte(GameLogic.slots[0].charm);
            dataOutputStream.writeByte(GameLogic.slots[1].charm);
            dataOutputStream.writeByte(GameLogic.slots[0].agility);
            dataOutputStream.writeByte(GameLogic.slots[1].agility);
            dataOutputStream.writeInt(GameLogic.slots[0].money);
            dataOutputStream.writeInt(GameLogic.slots[1].money);
            dataOutputStream.writeInt(GameLogic.slots[0].posX);
            dataOutputStream.writeInt(GameLogic.slots[0].posY);
            dataOutputStream.writeInt(GameLogic.slots[1].posX);
            dataOutputStream.writeInt(GameLogic.slots[1].posY);
            dataOutputStream.writeByte(GameLogic.slots[0].direction);
            dataOutputStream.writeByte(GameLogic.slots[1].direction);
            dataOutputStream.writeByte(game.stepCounters[0]);
            dataOutputStream.writeByte(game.stepCounters[1]);
            dataOutputStream.writeByte(GameLogic.slots[0].heroFrame);
            dataOutputStream.writeByte(GameLogic.slots[1].heroFrame);
            dataOutputStream.writeByte(GameLogic.slots[0].frameGroup);
            dataOutputStream.writeByte(GameLogic.slots[1].frameGroup);
            for (int i2 = 0; i2 < 592; i2++) {
                byte layer0 = mapData[0][i2 + 592];
                byte layer1 = mapData[0][i2 + 1184];
                dataOutputStream.writeByte(layer0);
                dataOutputStream.writeByte(layer1);
            }
            // Creates the store and record 1 where loadSave has not made them yet.
            RecordStore recordStore = RecordStore.openRecordStore("PRETTYRECORD", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(1,
                        byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Takes the colour first, so callers passing (0, 0, 190, 176, 18) get a black 176 by 18 strip
     * at y 190. The clip stays on this strip afterwards, which is why later helpers reset it.
     */
    private static void drawFilledBox(int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.setClip(x, y, width, height);
        g.clipRect(x, y, width, height);
        g.fillRect(x, y, width, height);
    }

    private static void clearScreen(int color) {
        g.setColor(color);
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
    }

    /**
     * Type 0 clears the screen, 1 draws the splash, 2 the splash with the menu picture centred on
     * x 88 (anchor 17 is TOP | HCENTER), 3 the chooser on a solid fill, and 4 the arena picture
     * plus a horizontally flipped copy (8192 is DirectGraphics.FLIP_HORIZONTAL).
     */
    private void drawBackground(int type) {
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        switch (type) {
            case 0:
                clearScreen(0);
                break;
            case 1:
                g.drawImage(backgroundImages[1], 0, 0, 20);
                break;
            case 2:
                clearScreen(0);
                // Draw main background
                g.drawImage(backgroundImages[1], 0, 0, 20);
                // Draw menu background
                g.drawImage(backgroundImages[2], 88, 22, 17);
                break;
            case 3:
                clearScreen(15753739);
                g.drawImage(backgroundImages[0], 0, 0, 20);
                break;
            case 4:
                g.drawImage(battleImage, 1, 93, 20);
                dg.drawImage(battleImage, 88, 93, 20, 8192);
                break;
            default:
                break;
        }
    }

    /**
     * The fill is current * 144 / total pixels wide: with total 31, step 15 gives 69.
     */
    private void drawProgressBar(int current, int total) {
        g.setClip(16, 150 + lineHeight * 2, 144, 5);
        g.clipRect(16, 150 + lineHeight * 2, 144, 5);
        g.setColor(16777215);
        g.drawRect(16, 150 + lineHeight * 2, 144, 5);
        if (current > 0) {
            g.fillRect(16, 150 + lineHeight * 2, current * 144 / total, 5);
        }
    }

    /**
     * Fills a five-point polygon through DirectGraphics, whose colour argument carries alpha in
     * its top byte.
     */
    void drawBarShape(int x, int y, int width, int height, int color) {
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);

        dg.fillPolygon(new int[]{x, x + width, x + width, x + width - 1, x}, 0,
                new int[]{y, y, y + height + 1, y + height, y + height}, 0, 5, color);
    }

    /**
     * Screen 2 highlights entry (index + 6) % 6 of the six main entries on a backing shape seven
     * lines tall. Screen 22 highlights (index + 1) % 5, turning pauseSelection -1..4 into entries
     * 0..4. Screens 16 and 17 show the sound state.
     */
    private void drawMenuPanel(int baseY, int index, int color) {
        int lineY = baseY;
        int selected;
        int i;
        switch (screen) {
            case 2://主菜单
                int menuHeight = 7 * lineHeight;
                drawBarShape(40, 80 - (lineHeight >> 1), 96, menuHeight, 1627389951);
                selected = (index + 6) % 6;
                for (i = 0; i < 6; i++) {
                    if (i == selected) {
                        drawText(mainMenu[i], -1, lineY, 16770143, 0);
                    } else {
                        drawText(mainMenu[i], -1, lineY, color, 0);
                    }
                    lineY += lineHeight;
                }
                break;
            case 16:
            case 17://游戏设置
                drawText(new StringBuffer().append("\u58f0\u97f3:").append(soundFlag == 0 ? "\u5173\u95ed" : "\u5f00\u542f").toString(), -1, lineY, 16770143, 0);
                drawText("\u786e\u8ba4\u952e\u4fee\u6539\u58f0\u97f3\u72b6\u6001!!!!", -1, 160, 16770143, 0);
                break;
            case 22://游戏当中的目录
                int menuHeight2 = 6 * lineHeight;
                drawBarShape(40, 80 - (lineHeight >> 1), 96, menuHeight2, 1627389951);
                selected = (index + 1) % 5;
                for (i = 0; i < 5; i++) {
                    String menuText;
                    if (i == 2) { //显示声音
                        menuText = new StringBuffer().append(settingsMenu[i])
                                .append(soundFlag == 0 ? "\u5173\u95ed" : "\u5f00\u542f")
                                .toString();
                    } else {
                        menuText = settingsMenu[i];
                    }
                    if (i == selected) {
                        drawText(menuText, -1, lineY, 16770143, 0);
                    } else {
                        drawText(menuText, -1, lineY, color, 0);
                    }
                    lineY += lineHeight;
                }
                break;
            default:
                break;
        }
    }

    static void clearPendingAction() {
        pendingAction = -1;
    }

    /**
     * The marker steps 43 pixels per hero while the panels are 42 apart; the two arrows above and
     * below move in opposite directions with blink. battleState 0 means the player is choosing and
     * draws header variant 1, otherwise variant 2.
     */
    void drawHeroSelect(int blink) {
        int markerX = heroIndex * 43;
        drawBackground(3);
        drawPanel(2, 134, 173, 60, 6960384, 16575855, 6960384, 1);
        for (int i = 0; i < 4; i++) {
            drawPanel(6 + i * 42, 57, 36, 28, 6960384, 16575855, 6960384, 1);
        }
        GameLogic.slots[0].drawParts();
        if (battleState == 0) {
            drawRouteOptions(1);
        } else {
            drawRouteOptions(2);
        }
        drawChoiceButtons("确认", null, 211);
        g.setClip(18 + markerX, 32 + blink, 11, 7);
        g.drawImage(miscImage, -55 + markerX, -72 + blink, 20);
        g.setClip(18 + markerX, 90 - blink, 11, 7);
        g.drawImage(miscImage, -55 + markerX, -21 - blink, 20);
        drawRouteOptions(4);
    }

    /**
     * Types 0..2 draw the header from miscImage, 3 the screen border, and 4 the hero names, stat
     * icons, values and animation for heroIndex.
     */
    private void drawRouteOptions(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                g.setClip(54, 10, 38, 20);
                g.clipRect(54, 10, 38, 20);
                g.drawImage(miscImage, 54, -98, 20);
                g.setClip(92, 10, 39, 20);
                g.clipRect(92, 10, 39, 20);
                if (type == 1) {
                    g.drawImage(miscImage, 54, -121, 20);
                    break;
                }
                g.drawImage(miscImage, 92, -118, 20);
                break;
            case 3:
                // Screen border with corner ornaments
                g.setClip(0, 0, 176, 208);
                g.setColor(15636224);
                g.drawRect(0, 0, 175, 189);
                g.setClip(0, 0, 43, 31);
                g.drawImage(miscImage, -84, -86, 20);
                // The top-left corner is drawn as is; the other three reuse the same piece,
                // flipped with FLIP_HORIZONTAL (8192) or FLIP_VERTICAL (16384), or rotated by 180.
                g.setClip(133, 0, 43, 31);
                dg.drawImage(miscImage, 132, -86, 20, 8192);
                g.setClip(0, 159, 43, 31);
                dg.drawImage(miscImage, -84, 104, 20, 16384);
                g.setClip(133, 159, 43, 31);
                dg.drawImage(miscImage, 132, 104, 20, 180);
                break;
            case 4: {
                // Same hero index + 2 frame numbering as heroFrame.
                int frame = heroIndex + 2;
                drawText("\u5510\u4f2f\u864e", 6, 42, 16770143, 0);
                drawText("\u6587\u5f81\u660e", 48, 42, 16770143, 0);
                drawText("\u5f90\u796f\u537f", 90, 42, 16770143, 0);
                drawText("\u795d\u679d\u5c71", 133, 42, 16770143, 0);
                drawIcon(48, 101, 25, 15, 74, 136);
                drawIcon(43, 116, 25, 15, 74, 156);
                drawIcon(22, 86, 25, 15, 74, 176);
                // characterStats keeps three values per hero in that order, so hero 2 uses entries 6, 7
                // and 8.
                int statBase = heroIndex * 3;
                int charm = GameLogic.characterStats[statBase];
                int agility = GameLogic.characterStats[statBase + 1];
                int money = GameLogic.characterStats[statBase + 2];
                game.drawNumber(charm, 115, 138, 1, false);
                game.drawNumber(agility, 115, 158, 1, false);
                game.drawNumber(money, 103, 178, 0, false);
                GameLogic.spriteSheets[0].drawFrame(34, 193, false, false, frame);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Static variants of the readers that share readBuf; readByte returns -1 at end of stream or
     * on an exception.
     */
    static int readByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    static int readShort(InputStream stream) {
        try {
            for (int i = 0; i < 2; i++) {
                readBuf[i] = (byte) stream.read();
            }
            return readShortAt(readBuf, 0);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the animation resource: a 2-byte count, then that many Animation records. Each load
     * returns its byte count, and these are summed for the result; any failure returns 0 and
     * leaves spriteSheets partly filled.
     */
    int loadSprites() {
        try {
            InputStream stream = getClass().getResourceAsStream("/a.bin");
            int count = readShort(stream);
            int bytesRead = 2;
            GameLogic.spriteSheets = new Animation[count];
            for (int i = 0; i < count; i++) {
                Animation animation = new Animation();
                GameLogic.spriteSheets[i] = animation;
                bytesRead += animation.load(stream);
            }
            stream.close();
            return bytesRead;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Snaps a point to its cell centre: rows are 11 pixels apart starting at 11, and odd rows
     * start 21 pixels in. Example: (70, 40) gives row 2 (even) and column 1, so the slot moves to
     * (62, 37).
     */
    public static void snapToCell(int x, int y) {
        int tileIndex = 0;
        int row = (y - 11) / 11;
        // Odd rows are offset by half tile width
        if ((row & 0x1) != 0) {
            tileIndex = 21;
        }
        int col = (x - tileIndex) / 42;
        GameLogic.slots[currentPlayer].posY = row * 11 + 15;
        GameLogic.slots[currentPlayer].posX = col * 42 + tileIndex + 20;
    }

    /**
     * Handles the cell ahead of where the current slot stopped: tolls first, then the player's
     * room events, then building on house cells (tile id 4).
     */
    public static void onMoveEnd(int x, int y) {
        int tileIndex = 0;
        int row = (y - 11) / 11;
        // Odd rows have half-tile offset
        if ((row & 0x1) != 0) {
            tileIndex = 21;
        }
        int col = (x - tileIndex) / 42;
        // The cell checked is always one row up. The column moves left on even rows when bit 0 of
        // the slot's direction is set, and right on odd rows when it is clear.
        if ((GameLogic.slots[currentPlayer].direction & 1) != 0) {
            if (tileIndex == 0) {
                col--;
                row--;
            } else {
                row--;
            }
        } else if (tileIndex != 0) {
            col++;
            row--;
        } else {
            row--;
        }
        // Same index formula as drawTiles, with the event and owner bytes 592 and 1184 further on.
        // Example: row 3, column 2 gives 3 * 16 + 2 = 50.
        int tileIdx = row * 16 + col % 36;

        byte tileId = mapData[0][tileIdx];
        byte tileEvent = mapData[0][tileIdx + 592];
        byte tileOwner = mapData[0][tileIdx + 1184];   //0:就没有主人 1:属于你的玩家的 2:属于电脑玩家的房产
        if (currentPlayer == 0) {
            if (tileOwner == 2) {
                tollOwner = 2;
            }
        } else if (tileOwner == 1) {
            tollOwner = 1;
        }
        // tollOwner stays set until the toll screen (18) is confirmed, which clears it.
        if (tollOwner != 0) {
            GameLogic.slots[currentPlayer].animState = 0;
            feeAmount = (byte) game.getToll(tileEvent);
            screen = 18;
            return;
        }
        // Room events are offered only to the player, and not while a prompt is already waiting.
        if (currentPlayer == 0 && tileEvent >= 3 && tileEvent <= 9 && !GameLogic.waiting) {
            eventIndex = tileEvent + 2;
            itemType = 0;
            if (tileEvent >= 3 && tileEvent <= 6) {
                // Rest rooms need at least 10 money; otherwise the stop ends on the board.
                if (GameLogic.slots[0].money < 10) {
                    GameLogic.slots[currentPlayer].animState = 0;
                    screen = 0;
                    buildConfirmed = false;
                    game.resetSlotState(currentPlayer);
                    return;
                }
            }
            if (tileEvent >= 3 && tileEvent <= 6) {
                roomType = 0;
            } else if (tileEvent != 7 && tileEvent != 8) {
                roomType = 2;
            } else {
                roomType = 1;
                itemType = (byte) tileEvent;
            }
            // Blocks further stop handling until the entry prompt on screen 8 is answered.
            GameLogic.waiting = true;
            encounterStep = 0;
            targetSelected = 0;
            // The charm level is fetched first, then selectTarget may clear it when the room's
            // threshold is not met.
            encounterStep = (byte) game.getCharmLevel();
            selectTarget(roomType);
            screen = 8;
        }

        // House cells: getHouseLevel gives the prompt index and getHouseCost the price, and a
        // price of -1 skips building.
        if (tileId == 4) {
            eventIndex = game.getHouseLevel(tileEvent);
            int money = GameLogic.slots[currentPlayer].money;
            int price = game.getHouseCost(tileEvent);
            if (money >= price && price != -1) {
                // Built cells store eventIndex + 10 in the event plane for the player and
                // eventIndex + 14 for the computer.
                int baseEvent = 10;
                if (currentPlayer == 1) { //电脑方
                    // The computer builds at once on free cells or its own (owner 0 or 2) and
                    // skips the player's; the player cannot build on the computer's.
                    if (tileOwner != 0 && tileOwner != 2) {
                        eventIndex = -1;
                    } else {
                        buildConfirmed = true;
                        baseEvent = 14;
                    }
                } else if (tileOwner == 2) {
                    eventIndex = -1;
                }
                if (eventIndex == -1) {
                    GameLogic.slots[currentPlayer].animState = 0;
                    screen = 0;
                    buildConfirmed = false;
                    game.resetSlotState(currentPlayer);
                } else if (!buildConfirmed) {
                    if (tileOwner == 0 || tileOwner == 1) {
                        GameLogic.slots[currentPlayer].animState = 0;
                        screen = 5;
                        GameLogic.waiting = true;
                    }
                } else {
                    // Records the new level and the owner (1 for the player, 2 for the computer),
                    // then charges the price.
                    mapData[0][tileIdx + 592] = (byte) (eventIndex + baseEvent);
                    if (currentPlayer == 0) {
                        mapData[0][tileIdx + 1184] = 1;
                    } else {
                        mapData[0][tileIdx + 1184] = 2;
                    }
                    game.changeBalance(-price, currentPlayer);
                    buildConfirmed = false;
                    GameLogic.waiting = false;
                    screen = 0;
                    game.resetSlotState(currentPlayer);
                }
            } else {
                game.resetSlotState(currentPlayer);
            }
        } else {
            game.resetSlotState(currentPlayer);
        }
    }

    int randomDice() {
        // nextInt() % 6 lies in -5..5, so its absolute value is a face from 0 to 5.
        return Math.abs(random.nextInt() % 6);
    }

    void drawHud() {
        drawIcon(0, 86, 22, 22, 10, 38);
        drawDice();
    }

    void drawDice() {
        if (!GameLogic.started && !GameLogic.waiting && screen == 0) {
            // While idle, the die face changes every frame. Faces are 10 pixels apart in
            // miscImage, so diceOffset is 0..50.
            diceOffset = randomDice() * 10;
        }
        drawIcon(68 + diceOffset, 119, 10, 12, 15, 43);
    }

    /**
     * Copies a width by height piece of miscImage from (srcX, srcY) to (x, y) by clipping to the
     * target and offsetting the whole image. Example: drawIcon(68, 119, 10, 12, 15, 43) draws
     * miscImage at (-53, -76).
     */
    static void drawIcon(int srcX, int srcY, int width, int height, int x, int y) {
        g.setClip(x, y, width, height);
        g.clipRect(x, y, width, height);
        g.drawImage(miscImage, x - srcX, y - srcY, 20);
    }

    void resetFlags(int f) {
    }

    void logMessage(String msg) {
    }

    /**
     * Keeps mapBuffer in step with the view: it redraws only the columns or rows newly exposed
     * since the last call, then copies the 176 by 208 view out of the buffer, which wraps at
     * bufferWidth and bufferHeight. Negative view positions draw nothing, and exceptions are
     * ignored.
     */
    void drawMap(int mapDisp_x, int mapDisp_y) {
        int startY;
        int stopY;
        int startX;
        int stopX;
        try {
            if (mapDisp_x < 0 || mapDisp_y < 0) {
                return;
            }

            // Tiles go to the off-screen buffer; drawTileBlock still draws to the screen through
            // the g field.
            Graphics g = bufferGraphics;

            startX = (mapDisp_x / tileWidth) - 1;
            stopX = startX + (176 / tileWidth) + 2;
            // Rows are 11 pixels apart, half the tile height, because rows interleave.
            startY = (mapDisp_y / 11);
            stopY = startY + 18 + 1;
            if (firstDraw) {
                firstDraw = false;
                drawTiles(g, startX, startY, stopX, stopY);
                drawStartX = startX;
                drawStartY = startY;
                drawEndX = stopX;
                drawEndY = stopY;
            }
            if (drawStartX != startX) {
                if (drawStartX < startX) {
                    drawTiles(g, drawEndX + 1, startY, stopX, stopY);
                } else {
                    drawTiles(g, startX, startY, drawStartX - 1, stopY);
                }
                drawStartX = startX;
                drawEndX = stopX;
            }
            if (drawStartY != startY) {
                if (drawStartY < startY) {
                    drawTiles(g, startX, drawEndY + 1, stopX, stopY);
                } else {
                    drawTiles(g, startX, startY, stopX, drawStartY - 1);
                }
                drawStartY = startY;
                drawEndY = stopY;
            }

            // Copy the wrapping off-screen buffer to the screen in up to four parts
            int xPos = mapDisp_x % bufferWidth;
            int yPos = mapDisp_y % bufferHeight;
            int xEnd = (mapDisp_x + 176) % bufferWidth;
            int yEnd = (mapDisp_y + 208) % bufferHeight;
            if (xEnd > xPos) {
                if (yEnd > yPos) {
                    drawTileBlock(xPos, yPos, 176, 208, 0, 0);
                } else {
                    drawTileBlock(xPos, yPos, 176, (208 - yEnd), 0, 0);
                    drawTileBlock(xPos, 0, 176, yEnd, 0, (208 - yEnd));
                }
            } else if (yEnd > yPos) {
                drawTileBlock(xPos, yPos, (176 - xEnd), 208, 0, 0);
                drawTileBlock(0, yPos, xEnd, 208, (176 - xEnd), 0);
            } else {
                drawTileBlock(xPos, yPos, (176 - xEnd), (208 - yEnd), 0, 0);
                drawTileBlock(xPos, 0, (176 - xEnd), yEnd, 0, (208 - yEnd));
                drawTileBlock(0, yPos, xEnd, (208 - yEnd), (176 - xEnd), 0);
                drawTileBlock(0, 0, xEnd, yEnd, (176 - xEnd), (208 - yEnd));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the part of mapBuffer at (srcX, srcY) to (destX, destY) by clipping and offsetting.
     */
    void drawTileBlock(int srcX, int srcY, int width, int height, int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.clipRect(destX, destY, width, height);
        g.drawImage(mapBuffer, destX - srcX, destY - srcY, 20);
    }

    /**
     * Draws cells startX..stopX by startY..stopY, both inclusive, into the wrapping buffer; -1
     * marks an empty cell.
     */
    void drawTiles(Graphics g, int startX, int startY, int stopX, int stopY) {
        int rowY = startY * tileHeight % bufferHeight;
        for (int y = startY; y <= stopY; y++) {
            int colX = startX * tileWidth % bufferWidth;
            for (int x = startX; x <= stopX; x++) {
                // Cell index is y*16 + x%36, the same formula onMoveEnd uses for the event and
                // owner layers.
                int mapIndex = (y * 16) + (x % 36);
                byte tileId = mapData[0][mapIndex];
                if (tileId != -1) {
                    int tilePosY = rowY;
                    int tilePosX = colX;
                    // terrainImage holds two tiles per row, so tile 5 comes from (42, 44).
                    int sourceX = (tileId % 2) * tileWidth;
                    int sourceY = (tileId / 2) * tileHeight;
                    // Odd rows shift right by half a tile.
                    if ((y & 1) != 0) {
                        tilePosX += tileWidth >> 1;
                    }
                    // Rows are placed at half their 22-pixel step, so neighbouring rows overlap by
                    // 11 pixels.
                    int displayHeight = tilePosY >> 1;
                    int displayWidth = tilePosX;
                    g.setClip(displayWidth, displayHeight, 42, 22);
                    g.drawImage(terrainImage, displayWidth - sourceX, displayHeight - sourceY, 20);
                }
                colX += tileWidth;
                if (colX >= bufferWidth) {
                    colX -= bufferWidth;
                }
            }
            rowY += tileHeight;
            if (rowY >= bufferHeight) {
                rowY -= bufferHeight;
            }
        }
    }

    /**
     * Draws the object plane on screen for the row and column range stored in the current slot;
     * xLen 36 and yLen 16 reproduce the index formula of drawTiles and onMoveEnd. Positions are
     * relative to the slot's mapX and mapY.
     */
    private void drawObjects(int xLen, int yLen) {
        for (int row = GameLogic.slots[currentPlayer].minRow; row < GameLogic.slots[currentPlayer].maxRow; row++) {
            for (int col = GameLogic.slots[currentPlayer].minCol; col < GameLogic.slots[currentPlayer].maxCol; col++) {
                // Object layer starts at 592
                byte tile = mapData[0][row * yLen + col % xLen + 592];
                // -1 marks a cell with no object.
                if (tile != -1) {
                    int dataOffset = tile * 6;
                    byte sourceX = tileTable[dataOffset];
                    int sourceY = tileTable[dataOffset + 1] & 0xff;
                    int clipWidth = tileTable[dataOffset + 2] & 0xff;
                    byte clipHeight = tileTable[dataOffset + 3];
                    byte offsetX = tileTable[dataOffset + 4];
                    byte offsetY = tileTable[dataOffset + 5];

                    // Odd rows are offset by half tile width
                    int screenX;
                    if ((row & 1) == 0) {
                        screenX = col * tileWidth;
                    } else {
                        screenX = col * tileWidth + (tileWidth >> 1);
                    }
                    // Object rows, like tile rows, are 11 pixels apart.
                    int screenY = row * (tileHeight >> 1);

                    g.setClip(screenX + offsetX - GameLogic.slots[currentPlayer].mapX,
                            screenY + offsetY - GameLogic.slots[currentPlayer].mapY, clipWidth, clipHeight);
                    g.drawImage(objectImage, screenX - sourceX + offsetX - GameLogic.slots[currentPlayer].mapX,
                            screenY - sourceY + offsetY - GameLogic.slots[currentPlayer].mapY, 20);
                }
            }
        }
    }

    //游戏选择默认值
    void resetGame() {
        game.clearOwnedItems();
        for (int i = 0; i < 20; i++) {
            GameLogic.itemTable[i][7] = 0;
        }
        GameLogic.itemTable[0][7] = 1;
        wins = 0;
        currentPlayer = 0;
        allGiftsOwned = false;
        GameLogic.turnCount = 0;
        selectedIndex = 0;
        confessed = false;
        diceOffset = 0;
        game.moveDistance = 0;
        game.stepsInitialized = false;
        GameLogic.started = false;
        GameLogic.waiting = false;
        subIndex = 0;
        animating = false;
        // Default gift outcome text; drawEncounter replaces it only on a match.
        message = "\u5979\u4f3c\u4e4e\u4e0d\u592a\u559c\u6b22!";
        for (int i = 0; i < 2; i++) {
            game.remainingSteps[i] = 0;
            game.stepCounters[i] = 0;
        }
        // Must run before loadSave, which overlays saved cells on this fresh map.
        loadMap();
    }
}
