/*
 * Holds one character's position, stats and animation state, and draws it from
 * MainCanvas.characterImage using the static sourceRects and partTable. updateFrame picks a
 * partTable row from frameGroup, direction and animState. draw then passes that row to drawPart
 * with the view origin subtracted. clampPosition keeps posX and posY inside the map, derives the
 * camera origin mapX and mapY, and from them the visible tile range minCol to maxRow. drawParts
 * draws the four groups' standing poses side by side at fixed screen positions.
 */
package fenratra;

/**
 * Draws a character from characterImage and keeps a camera window around it within fixed map
 * bounds.
 */
public class Sprite {
   /**
    * Chooses which six partTable rows the character uses, from group * 6 up. It ranges from 0 to
    * 3; the hero test shows it equal to the chosen hero.
    */
   int frameGroup;
   int posX;
   int posY;
   /**
    * The camera origin, written only by clampPosition.
    */
   int mapX;
   int mapY;
   int money;
   int charm;
   int agility;
   int health;
   /**
    * The visible tile range, written only by clampPosition.
    */
   int minCol;
   int maxCol;
   int minRow;
   int maxRow;
   int animState;
   /**
    * An odd direction draws unmirrored and an even one mirrored. Directions below 3 use the first
    * pose set, 3 and up the second.
    */
   int direction;
   int reserved2;
   int reserved3;
   boolean active;
   /**
    * The partTable row that draw passes to drawPart.
    */
   int frame;
   int frameTick;
   byte heroFrame;
   /**
    * Only entries 0 (mirror in x) and 1 (flip in y) are read here.
    */
   boolean[] flipFlags = new boolean[4];
   /**
    * Walk cycles: four groups of eight, with the first four entries for directions below 3 and the
    * last four for direction 3 and up. Each value is a partTable row, so frameGroup must stay within
    * 0 to 3.
    */
   byte[] frameSequence = new byte[]{0, 1, 2, 1, 3, 4, 5, 4, 6, 7, 8, 7, 9, 10, 11, 10, 12, 13, 14, 13, 15, 16, 17, 16, 18, 19, 20, 19, 21, 22, 23, 22};
   // Four bytes per entry: x, y, width, height in the character image
   static byte[] sourceRects = new byte[]{109, 0, 17, 30, 126, 0, 17, 30, -113, 0, 17, 30, -128, 30, 16, 30, -112, 30, 16, 30, -128, 60, 16, 26, -96, -115, 16, 29, -96, 111, 16, 30, -96, 82, 16, 29, 70, -91, 16, 27, 54, -91, 16, 28, 38, -91, 16, 27, -112, 60, 16, 30, -128, 86, 14, 31, -114, 90, 16, 30, 93, -108, 16, 30, -122, 120, 14, 30, 118, 117, 16, 30, -115, -106, 16, 29, 125, -106, 16, 30, 109, -106, 16, 29, -97, 55, 16, 27, -97, 27, 16, 28, -97, 0, 16, 27};
   /**
    * Each row is one part: a sourceRects entry, flag bits (1 flips x, 2 flips y), then the x and y
    * offset from the anchor.
    */
   static byte[][] partTable = new byte[][]{{0, 0, -8, -30}, {1, 0, -8, -30}, {2, 0, -8, -30}, {3, 0, -8, -30}, {4, 0, -8, -30}, {5, 0, -8, -26}, {6, 0, -8, -29}, {7, 0, -8, -30}, {8, 0, -8, -29}, {9, 0, -8, -27}, {10, 0, -8, -28}, {11, 0, -8, -27}, {12, 0, -8, -30}, {13, 0, -7, -31}, {14, 0, -8, -30}, {15, 0, -8, -30}, {16, 0, -7, -30}, {17, 0, -9, -30}, {18, 0, -8, -29}, {19, 0, -8, -30}, {20, 0, -8, -29}, {21, 0, -8, -27}, {22, 0, -8, -28}, {23, 0, -8, -27}};

   /**
    * Leaves health, frameGroup and the animation state untouched.
    */
   void setState(int posX, int posY, int direction, int charm, int agility, int money) {
      this.posX = posX;
      this.posY = posY;
      this.direction = direction;
      this.charm = charm;
      this.agility = agility;
      this.money = money;
   }

   /**
    * Also zeroes animState, so the next updateFrame shows the standing pose.
    */
   void resetFlags() {
      for(int i1 = 0; i1 < 4; ++i1) {
         this.flipFlags[i1] = false;
      }

      this.animState = 0;
   }

   /**
    * The next walking updateFrame pre-increments the tick, so the cycle restarts at tick 1.
    */
   void resetCounters() {
      this.frameTick = 0;
      this.animState = 0;
   }

   public void clampPosition() {
      // The camera sits 88 pixels left of and 104 above the actor. It stays within 21 to 469 and 0
      // to 197; the actor stays within 0 to 691 and 0 to 386.
      this.mapX = this.posX - 88;
      this.mapY = this.posY - 104;
      if (this.mapX <= 21) {
         this.mapX = 21;
         // posX is clamped only at the map edge. For example, posX 50 gives mapX -38, which is
         // raised to 21 while posX stays 50, so the actor walks on toward the edge under a still
         // camera.
         if (this.posX <= 0) {
            this.posX = 0;
         }
      }

      if (this.mapX >= 469) {
         this.mapX = 469;
         if (this.posX >= 691) {
            this.posX = 691;
         }
      }

      if (this.mapY <= 0) {
         this.mapY = 0;
         if (this.posY <= 0) {
            this.posY = 0;
         }
      }

      if (this.mapY >= 197) {
         this.mapY = 197;
         if (this.posY >= 386) {
            this.posY = 386;
         }
      }

      // Visible tile range with one spare tile on each side. For example, mapX 21 gives columns 0
      // to 5 (197 / 42 + 1).
      this.minCol = this.mapX / 42 - 1;
      if (this.minCol < 0) {
         this.minCol = 0;
      }

      this.maxCol = (this.mapX + 176) / 42 + 1;
      this.minRow = this.mapY / 22 - 1;
      if (this.minRow < 0) {
         this.minRow = 0;
      }

      // For example, mapY 0 gives maxRow 208 / 11 + 1 = 19.
      this.maxRow = (this.mapY + 208) / 11 + 1;
   }

   /**
    * Each partTable row holds one part. For example, row 5 is rect 5 (128, 60, 16 by 26) drawn at
    * x - 8, y - 26, so the part is centred on x and its bottom sits on y.
    */
   void drawPart(int x, int y, boolean flipX, boolean flipY, int partIndex) {
      byte[] parts = partTable[partIndex];

      for(int p = 0; p < parts.length; p += 4) {
         int idx = (parts[p] & 255) * 4;
         int flags = parts[p + 1] & 255;
         int srcX = sourceRects[idx] & 255;
         int srcY = sourceRects[idx + 1] & 255;
         int w = sourceRects[idx + 2] & 255;
         int h = sourceRects[idx + 3] & 255;
         boolean hFlip = flipX;
         boolean vFlip = flipY;
         // A flip mirrors the offset about the anchor, so the part then extends back from px,
         // which is why w is subtracted below.
         int px = x + (flipX ? -parts[p + 2] : parts[p + 2]);
         int py = y + (flipY ? -parts[p + 3] : parts[p + 3]);
         // A part's own flip bit inverts the caller's flip instead of adding to it.
         if ((flags & 1) != 0) {
            hFlip = !flipX;
         }

         if ((flags & 2) != 0) {
            vFlip = !flipY;
         }

         int transform = 0;
         if (hFlip) {
            transform |= 8192;
            px -= w;
            // The whole image is drawn mirrored, so the rect has to be found at its mirrored
            // position in that image.
            srcX = MainCanvas.characterImage.getWidth() - srcX - w;
         }

         if (vFlip) {
            transform |= 16384;
            py -= h;
            srcY = MainCanvas.characterImage.getHeight() - srcY - h;
         }

         // Clip to the part, then draw the whole image shifted so the source rect lands at (px,
         // py). Anchor 20 is top-left.
         MainCanvas.g.setClip(px, py, w, h);
         if (transform == 0) {
            MainCanvas.g.drawImage(MainCanvas.characterImage, px - srcX, py - srcY, 20);
         } else {
            MainCanvas.dg.drawImage(MainCanvas.characterImage, px - srcX, py - srcY, 20, transform);
         }
      }

   }

   /**
    * Only animState 0 and 1 change frame; any other value keeps the last frame.
    */
   void updateFrame() {
      // Even directions draw mirrored.
      if ((this.direction & 1) == 0) {
         this.flipFlags[0] = true;
      } else {
         this.flipFlags[0] = false;
      }

      if (this.animState == 0) {
         if (this.direction < 3) {
            // Standing pose. For example, frameGroup 2 with direction 1 gives frame 13.
            this.frame = this.frameGroup * 6 + 1;
         } else {
            // For example, frameGroup 0 with direction 3 gives frame 4.
            this.frame = this.frameGroup * 6 + 4;
         }
      } else if (this.animState == 1) {
         // The tick cycles 1, 2, 3, 0. For example, frameGroup 1, direction 3 and tick 2 read index
         // 14, which gives frame 11.
         this.frameTick = ++this.frameTick % 4;
         int index;
         if (this.direction < 3) {
            index = (this.frameGroup << 3) + this.frameTick;
         } else {
            index = (this.frameGroup << 3) + 4 + this.frameTick;
         }

         // The index stays within 0 to 31 only while frameGroup is within 0 to 3.
         this.frame = this.frameSequence[index];
      }

   }

   void draw(int x, int y) {
      // x and y are the view origin, subtracted to get screen coordinates.
      this.drawPart(this.posX - x, this.posY - y, this.flipFlags[0], this.flipFlags[1], this.frame);
   }

   void drawParts() {
      // The standing poses of groups 0 to 3, placed 43 pixels apart and always mirrored.
      this.drawPart(24, 84, true, this.flipFlags[1], 1);
      this.drawPart(67, 84, true, this.flipFlags[1], 7);
      this.drawPart(110, 84, true, this.flipFlags[1], 13);
      this.drawPart(153, 84, true, this.flipFlags[1], 19);
   }
}
