/*
 * Holds the two-player board-game state, mostly in statics shared with MainCanvas: the player
 * sprites in slots, the shop's itemTable and the packed ownedItems list. setupSlot places a player
 * at a start corner with stats from characterStats, and movePlayer then walks that sprite around a
 * four-sided loop one pixel step per call, turning at fixed cell counts and counting turns. Shop
 * and inventory methods change an item's owned count in itemTable column 7. After such a change
 * clearOwnedItems wipes the slot list and rebuildItemIndex packs the owned ids to its front again.
 * changeBalance clamps money to 0..9999 and switches MainCanvas.screen when a player reaches zero.
 */
package fenratra;

import java.io.InputStream;

public class GameLogic {
    /**
     * The two player sprites, indexed by player number; the constructor creates both before any
     * other method reads them.
     */
    static Sprite[] slots = new Sprite[2];
    /**
     * Group 0 aliases the two slots once load has run; updateView and updateSprites index
     * spriteGroups[0] and so need load first.
     */
    static Sprite[][] spriteGroups = new Sprite[1][];
    static Sprite spareSprite = new Sprite();
    /**
     * Never assigned here; resetEntities expects it to hold at least four sprites.
     */
    static Sprite[] entities;
    static DefaultSlots defaultSlots = new DefaultSlots();
    // the sprite sheets of /a.bin: 0 characters, 1 girls, 2 items, 3 hit
    static Animation[] spriteSheets;
    /**
     * Increases at every corner turn in movePlayer and is shown by updateView in the two-digit
     * style.
     */
    static int turnCount;
    static int spareCount;
    static int spareValue;
    static boolean spareFlag;
    static boolean canEquip;
    static int equipItemId;
    // three base values per character; the second one is the starting agility
    static int[] characterStats = {10, 10, 1000, 15, 5, 1000, 5, 15, 1000, 5, 5, 1200};
    // ids of owned items, -1 marks a free slot
    static short[] ownedItems = new short[20];
    /**
     * Number of ids rebuildItemIndex packed at the front of ownedItems; drawItemBar uses it to
     * bound the cursor.
     */
    static byte ownedItemCount;
    // per item: [0] id, [5] agility bonus, [6] health bonus, [7] owned count, [9] buy price, [10] sell price
    static short[][] itemTable = {{0, 1, -1, 2, -1, -1, 10, 1, 1, 50, 25}, {1, 1, -1, 2, -1, -1, 16, 0, 1, 100, 50},
            {2, 1, -1, 2, -1, -1, 25, 0, 1, 150, 75}, {3, 1, -1, 2, -1, -1, 50, 0, 1, 200, 100},
            {4, 1, -1, 3, -1, 5, 50, 0, 1, 250, 125}, {5, 1, -1, 1, -1, 5, -1, 0, 1, 100, 50},
            {6, 1, -1, 1, -1, 7, -1, 0, 1, 200, 100}, {7, 1, -1, 1, -1, 9, -1, 0, 1, 300, 150},
            {8, 1, -1, 1, -1, 11, -1, 0, 1, 400, 200}, {9, 1, -1, 1, -1, 13, -1, 0, 1, 500, 250},
            {10, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}, {11, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1},
            {12, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}, {13, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1},
            {14, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}, {15, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1},
            {16, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}, {17, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1},
            {18, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}, {19, -1, 1, -1, 100, -1, -1, 0, -1, -1, -1}};
    /**
     * Becomes 1 after isAvailable's first scan of the gift rows.
     */
    int ownershipChecked;
    /**
     * movePlayer moves only while started is true and waiting is false.
     */
    static boolean started;
    static boolean waiting;
    /**
     * Set once the current move's step budget has been computed, so it is computed once per move;
     * resetSlotState clears it.
     */
    boolean stepsInitialized;
    /**
     * Set when player 1 is placed; while set, player 1 needs 18 cells instead of 17 on the
     * direction-3 side.
     */
    boolean secondPlayerAdjust;
    int moveDistance;
    /**
     * Pixel steps left in each player's move, five per cell.
     */
    int[] remainingSteps = new int[2];
    /**
     * Cells entered on the current side of the loop, per player; reset to 0 at each corner.
     */
    int[] stepCounters = new int[2];

    public GameLogic() {
        for (int i = 0; i < 2; i++) {
            slots[i] = new Sprite();
        }
        // Marks all 20 owned slots as free (-1).
        clearOwnedItems();
    }

    /**
     * Ignores both arguments; it only binds group 0 to the two slots.
     */
    public void load(InputStream stream, int index) throws Exception {
        spriteGroups[0] = new Sprite[2];
        for (int i = 0; i < 2; i++) {
            spriteGroups[0][i] = slots[i];
        }
    }

    public void resetEntities() {
        for (int i = 0; i < 4; i++) {
            entities[i].resetFlags();
        }
    }

    public void clear() {
    }

    /**
     * Player 0 starts at (440,125) facing 1 and player 1 at (208,377) facing 3. Stats come from
     * row character*3 of characterStats, e.g. character 2 reads indices 6 to 8 and gets charm 5,
     * agility 15 and money 1000; the table covers characters 0 to 3.
     */
    void setupSlot(int player, int character) {
        int x = 440;
        int y = 125;
        int direction = 1;
        if (player == 1) {
            x = 208;
            y = 377;
            direction = 3;
            secondPlayerAdjust = true;
        }
        int base = character * 3;
        int charm = characterStats[base];
        int agility = characterStats[base + 1];
        int money = characterStats[base + 2];
        slots[player].setState(x, y, direction, charm, agility, money);
    }

    void updateView() {
        int active = MainCanvas.currentPlayer;
        // Every sprite is drawn against the active player's map position, so the view follows
        // whoever is moving.
        for (int i = 0; i < 2; i++) {
            Sprite sprite = spriteGroups[0][i];
            if (sprite != null) {
                sprite.draw(slots[active].mapX, slots[active].mapY);
            }
        }
        // Money is clamped to at most 9999, so style 0 draws up to four digits here.
        drawNumber(slots[MainCanvas.currentPlayer].money, 129, 47, 0, true);
        drawNumber(turnCount, 148, 32, 1, true);
    }

    void updateSprites() {
        for (int i = 0; i < 2; i++) {
            spriteGroups[0][i].updateFrame();
        }
    }

    // style 0 draws every digit, style 1 draws a two-digit value; digit glyphs are 11 pixels wide at row 62
    public void drawNumber(int value, int x, int y, int style, boolean withIcon) {
        if (style == 0) {
            char[] digits = String.valueOf(value).toCharArray();
            int length = digits.length;
            for (int i = 0; i < length; i++) {
                // Glyph x is the digit times 11, so '7' is cut from x 77.
                MainCanvas.drawIcon((digits[i] - '0') * 11, 62, 11, 12, x + i * 11, y);
            }
            if (withIcon) {
                MainCanvas.drawIcon(49, 86, 20, 14, x - 25, y - 2);
            }
        } else if (style == 1) {
            // Expects 0 to 99; e.g. 37 draws glyph x 33 at x-13 and glyph x 77 at x.
            int tens = value / 10;
            int ones = value % 10;
            int tensX = tens * 11;
            int onesX = ones * 11;
            MainCanvas.drawIcon(tensX, 62, 11, 12, x - 13, y);
            MainCanvas.drawIcon(onesX, 62, 11, 12, x, y);
            if (withIcon) {
                // Unlike style 0, this icon is placed at a fixed screen point rather than relative
                // to x and y.
                MainCanvas.drawIcon(110, 63, 11, 11, 160, 32);
            }
        }
    }

    void refresh() {
    }

    /**
     * Type 0 raises player 0 charm, capped at 99. Type 1 raises both players' agility, capped at
     * 50. Any other type adds the item's health bonus, capped at 50, and uses one up.
     */
    void applyEffect(int type, int slot, int amount) {
        // Read for every type, so slot must be 0 to 19; in the health branch it must also hold an
        // id, not -1, since it indexes itemTable.
        short item = ownedItems[slot];
        if (type == 0) {
            slots[0].charm += amount;
            if (slots[0].charm > 99) {
                slots[0].charm = 99;
            }
        } else if (type == 1) {
            slots[0].agility += amount;
            slots[1].agility += amount;
            if (slots[0].agility > 50) {
                slots[0].agility = 50;
            }
            if (slots[1].agility > 50) {
                slots[1].agility = 50;
            }
        } else {
            short bonus = itemTable[item][6];
            slots[0].health += bonus;
            if (slots[0].health > 50) {
                slots[0].health = 50;
            }
            // Uses up one of the owned copies.
            itemTable[item][7]--;
            // The slot list is wiped so rebuildItemIndex can rebuild it without the used item;
            // the cursor goes to 0 so it cannot point past the shorter list.
            clearOwnedItems();
            MainCanvas.selectedIndex = 0;
        }
    }

    void prepare() {
    }

    int getCharmLevel() {
        // Integer division; charm 57 gives level 5.
        return slots[0].charm / 10;
    }

    void cleanup() {
    }

    /**
     * Example: player 0 with 30 money and amount -50 ends at 0 and switches to screen 40; player 1
     * would go to screen 35 instead.
     */
    void changeBalance(int amount, int player) {
        if (slots[player] == null) {
            return;
        }
        Sprite sprite = slots[player];
        sprite.money += amount;
        if (sprite.money >= 9999) {
            sprite.money = 9999;
        } else if (sprite.money <= 0) {
            sprite.money = 0;
            if (player == 1) {
                MainCanvas.screen = 35;
                return;
            }
            MainCanvas.screen = 40;
        }
    }

    /**
     * Returns true when the item is not owned. The first call also sets allGiftsOwned when every
     * row 10 to 19 has a nonzero count.
     */
    boolean isAvailable(int item) {
        // The scan of items 10 to 19 runs once per instance; later purchases never set
        // allGiftsOwned.
        if (ownershipChecked == 0) {
            int owned = 0;
            for (int i = 10; i < 20; i++) {
                if (itemTable[i][7] != 0) {
                    owned++;
                }
            }
            if (owned == 10) {
                MainCanvas.allGiftsOwned = true;
            }
            ownershipChecked = 1;
        }
        return itemTable[item][7] == 0;
    }

    /**
     * Only bumps the count; ownedItems is not updated until rebuildItemIndex runs.
     */
    void addItem(int item) {
        itemTable[item][7]++;
    }

    void finish() {
    }

    /**
     * Agility is first reset to the character's base, so equipping again replaces the old bonus.
     * Unlike applyEffect, the result is not capped at 50.
     */
    void equipWeapon(int item) {
        short bonus = itemTable[item][5];
        // frameGroup must equal the character index. Example: frameGroup 1 gives base agility 5;
        // item 7 adds 9 and 2 wins add 2, so agility becomes 16.
        int agility = slots[0].agility = characterStats[slots[0].frameGroup * 3 + 1];
        if (agility < 50) {
            slots[0].agility = agility + bonus + MainCanvas.wins;
        }
    }

    void clearOwnedItems() {
        for (int i = 0; i < 20; i++) {
            ownedItems[i] = -1;
        }
    }

    void resetItemTable() {
        // Replaces the whole table with 22 rows of two zeros, dropping every price, bonus and
        // count.
        itemTable = new short[22][];
        int length = itemTable.length;
        for (int i = 0; i < length; i++) {
            itemTable[i] = new short[2];
            int rowLength = itemTable[i].length;
            for (int j = 0; j < rowLength; j++) {
                itemTable[i][j] = 0;
            }
        }
    }

    /**
     * Packs the ids of items with a positive count to the front of ownedItems, keeping table
     * order; i - skipped is the next free position. Example: only items 0 and 3 owned gives
     * ownedItems[0]=0, ownedItems[1]=3 and a count of 2. Entries past the count keep old values,
     * so callers clear the list first.
     */
    void rebuildItemIndex() {
        ownedItemCount = 0;
        int length = itemTable.length;
        int skipped = 0;
        for (int i = 0; i < length; i++) {
            if (itemTable[i][7] > 0) {
                ownedItems[i - skipped] = itemTable[i][0];
                ownedItemCount++;
            } else {
                skipped++;
            }
        }
    }

    void start() {
    }

    /**
     * Takes one copy away, credits price to player 0 and returns the cursor to page 0, item 0,
     * since the list gets shorter.
     */
    void sellItem(int item, int price) {
        itemTable[item][7]--;
        clearOwnedItems();
        changeBalance(price, 0);
        MainCanvas.selectedIndex = 0;
        MainCanvas.subIndex = 0;
    }

    // mode 0 buys the item at the given index, mode 1 sells the owned item in that slot
    String tradeItem(int index, int mode, int page) {
        int item;
        if (mode == 1) {
            item = ownedItems[index];
        } else {
            // On page 8 the index shifts by 5, so that page's rows map to items 5 to 9.
            if (page == 8) {
                index += 5;
            }
            item = index;
        }
        short count = itemTable[item][7];
        short buyPrice = itemTable[item][9];
        short sellPrice = itemTable[item][10];
        if (mode == 0) {
            // Buys only an unowned item the player can afford. Example: with 120 money, item 1
            // (price 100) is bought, leaving 20; a second try finds 20 <= 100 and gets the second
            // message.
            if (count < 1 && slots[0].money >= buyPrice) {
                itemTable[item][7]++;
                changeBalance(-buyPrice, 0);
                return "\u8d2d\u4e70\u6210\u529f";
            }
            if (slots[0].money <= buyPrice) {
                return "\u94b1\u4e0d\u591f\u5440!\u5e05\u54e5!";
            }
        } else if (count > 0) {
            // A sale also falls through to the last message.
            sellItem(item, sellPrice);
        }
        return "\u5df2\u7ecf\u6709\u6b64\u9053\u5177!";
    }

    /**
     * Only row 0 is checked. Column 3 selects agility (1), health (2) or both, and neither total
     * is capped.
     */
    void applyFirstItem() {
        int item = 0;
        // With the shown table, row 0 has kind 2 and one copy, so this adds 10 health.
        if (itemTable[item][1] == 1 && itemTable[item][7] > 0) {
            short kind = itemTable[item][3];
            short agilityBonus = itemTable[item][5];
            short healthBonus = itemTable[item][6];
            if (kind == 1) {
                slots[0].agility += agilityBonus;
            } else if (kind == 2) {
                slots[0].health += healthBonus;
            } else {
                slots[0].agility += agilityBonus;
                slots[0].health += healthBonus;
            }
        }
    }

    // draws one page of five owned items and moves the cursor on key input
    void drawItemBar(int selected, int y, int descriptionY) {
        int length = ownedItems.length;
        // The page range is fixed before the keys are handled, so a page change shows on the next
        // call.
        int first = MainCanvas.subIndex * 5;
        int end = first + 5;
        if (end > length) {
            end = length;
        }
        if (MainCanvas.newKeys != 0) {
            // Moving forward onto a multiple of 5 opens the next page, e.g. from index 4 to 5 sets
            // subIndex 1.
            if ((MainCanvas.newKeys & 0x900) != 0 && MainCanvas.selectedIndex < ownedItemCount - 1) {
                MainCanvas.selectedIndex++;
                if (MainCanvas.selectedIndex % 5 == 0) {
                    MainCanvas.subIndex++;
                }
            }
            if ((MainCanvas.newKeys & 0x404) != 0 && MainCanvas.selectedIndex > 0) {
                // Moving back from a multiple of 5 drops a page first, e.g. from 5 to 4 sets
                // subIndex 0.
                if (MainCanvas.selectedIndex % 5 == 0 && MainCanvas.subIndex > 0) {
                    MainCanvas.subIndex--;
                }
                MainCanvas.selectedIndex--;
            }
        }
        for (int i = first; i < end; i++) {
            short item = ownedItems[i];
            if (item != -1) {
                if (selected == i) {
                    // shopItems holds four strings per item: index item*4 is drawn as the name and
                    // item*4+3 as the description.
                    MainCanvas.drawText(MainCanvas.shopItems[item * 4], -1, y, 16770143, 0);
                    MainCanvas.drawText(MainCanvas.shopItems[item * 4 + 3], -1, descriptionY, 16770143, 0);
                    // Only items 5 to 9 can be equipped, and not while screen 3 is shown.
                    if (item >= 5 && item <= 9) {
                        equipItemId = item;
                        if (MainCanvas.screen != 3) {
                            MainCanvas.drawText("\u63095\u952e\u88c5\u5907\u6b64\u9053\u5177", -1, descriptionY + MainCanvas.lineHeight, 16770143, 0);
                            canEquip = true;
                        } else {
                            canEquip = false;
                        }
                    } else {
                        canEquip = false;
                    }
                } else {
                    MainCanvas.drawText(MainCanvas.shopItems[item * 4], -1, y, 16711422, 0);
                }
                // y advances only for drawn rows, so free slots leave no gap.
                y += MainCanvas.lineHeight;
            }
        }
    }

    void resetSlotState(int player) {
        slots[player].resetCounters();
        waiting = false;
        stepsInitialized = false;
        // movePlayer does nothing while MainCanvas.animating is true.
        MainCanvas.animating = true;
    }

    void movePlayer(int player) {
        checkMovementStart();
        if (started && !waiting && !MainCanvas.animating) {
            slots[player].animState = 1;
            if (!stepsInitialized) {
                // Example: diceOffset 37 gives 4 cells, a budget of 20 pixel steps.
                moveDistance = MainCanvas.diceOffset / 10 + 1;
                this.remainingSteps[MainCanvas.currentPlayer] = moveDistance * 5;
                stepsInitialized = true;
            }
            if (this.remainingSteps[MainCanvas.currentPlayer] > 0) {
                int direction = slots[player].direction;
                // Fires on the first step of each cell, including the first step of the move, so
                // the counter counts cells entered.
                if (this.remainingSteps[MainCanvas.currentPlayer] % 5 == 0) {
                    stepCounters[MainCanvas.currentPlayer]++;
                    MainCanvas.snapToCell(slots[player].posX, slots[player].posY);
                }
                switch (direction) {
                    case 1:
                    // Directions 1 and 4 move 4 pixels left per step, with y going down for 1 and
                    // up for 4.
                    case 4:
                        {
                            int dx = -4;
                            int dy = 2;
                            if (direction == 4) {
                                dy = -2;
                            }
                            moveBy(dx, dy, player);
                            if (direction == 1) {
                                // Direction 1 turns into 2 on the 18th cell.
                                if (stepCounters[MainCanvas.currentPlayer] > 17) {
                                    slots[player].direction = 2;
                                    turnCount++;
                                    stepCounters[MainCanvas.currentPlayer] = 0;
                                }
                                break;
                            }
                            if (stepCounters[MainCanvas.currentPlayer] >= 6) {
                                slots[player].direction = 1;
                                // Closing the loop puts the sprite exactly back on player 0's
                                // start point.
                                slots[player].posX = 440;
                                slots[player].posY = 125;
                                // Offsets the decrement below, so the step that closes the loop
                                // leaves the budget unchanged.
                                this.remainingSteps[MainCanvas.currentPlayer]++;
                                turnCount++;
                                stepCounters[MainCanvas.currentPlayer] = 0;
                            }
                            break;
                        }
                    case 2:
                    // Directions 2 and 3 move 4 pixels right per step, with y going down for 2 and
                    // up for 3.
                    case 3:
                        {
                            int dx = 4;
                            int dy = 2;
                            if (direction == 3) {
                                dy = -2;
                            }
                            moveBy(dx, dy, player);
                            if (direction == 2) {
                                if (stepCounters[MainCanvas.currentPlayer] >= 6) {
                                    slots[player].direction = 3;
                                    stepCounters[MainCanvas.currentPlayer] = 0;
                                    turnCount++;
                                }
                                break;
                            }
                            int limit = 17;
                            if (secondPlayerAdjust) {
                                if (MainCanvas.currentPlayer == 1) {
                                    limit = 18;
                                }
                                // The adjustment ends once player 1 has left the direction-3 side.
                                if (slots[1].direction != 3) {
                                    secondPlayerAdjust = false;
                                }
                            }
                            if (stepCounters[MainCanvas.currentPlayer] >= limit) {
                                slots[player].direction = 4;
                                stepCounters[MainCanvas.currentPlayer] = 0;
                                turnCount++;
                            }
                            break;
                        }
                    default:
                        break;
                }
                this.remainingSteps[MainCanvas.currentPlayer]--;
            } else {
                // This repeats on each later call while no steps remain, until animating is
                // set.
                MainCanvas.onMoveEnd(slots[player].posX, slots[player].posY);
            }
        }
        // Runs even when movement is blocked, so frames advance on every call.
        updateSprites();
    }

    void checkMovementStart() {
        // Only player 1 is enabled here; player 0 needs started set elsewhere.
        if (MainCanvas.currentPlayer == 1) {
            started = true;
            waiting = false;
        }
    }

    void finishFirstPlayer() {
        // Reports player 0's current position without moving it.
        MainCanvas.onMoveEnd(slots[0].posX, slots[0].posY);
    }

    /**
     * Houses 10/14, 11/15 and 12/16 form levels 1 to 3, and an empty plot (-1) gives 0. House 15
     * gives level 2, cost 20 and toll 15.
     */
    int getHouseLevel(int item) {
        if (item == -1) {
            return 0;
        }
        if (item != 10 && item != 14) {
            if (item != 11 && item != 15) {
                if (item != 12 && item != 16) {
                    return -1;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    int getHouseCost(int item) {
        // An empty plot costs 5; unknown ids give -1. Example: house 12 costs 40.
        if (item == -1) {
            return 5;
        }
        if (item != 10 && item != 14) {
            if (item != 11 && item != 15) {
                if (item != 12 && item != 16) {
                    return -1;
                }
                return 40;
            }
            return 20;
        }
        return 10;
    }

    /**
     * Unlike level and cost, the toll also covers 13/17, giving 45.
     */
    int getToll(int item) {
        // Example: house 16 gives a toll of 25.
        if (item == -1) {
            return 0;
        }
        if (item != 10 && item != 14) {
            if (item != 11 && item != 15) {
                if (item != 12 && item != 16) {
                    if (item != 13 && item != 17) {
                        return -1;
                    }
                    return 45;
                }
                return 25;
            }
            return 15;
        }
        return 10;
    }

    public void moveBy(int dx, int dy, int player) {
        slots[player].posX += dx;
        slots[player].posY += dy;
    }
}
