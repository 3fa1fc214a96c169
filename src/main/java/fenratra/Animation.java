/*
 * Reads an animation from a stream, made of an image id, a table of source rects and a list of
 * parts for each frame, and draws one frame by cutting each part's rect out of one of MainCanvas's
 * shared images. load has to run before selectImage, because selectImage picks the image from the
 * id that load read, and image has to be set before drawFrame. drawFrame combines each part's flag
 * bits with the caller's flips and works out the transform, where the rect sits in the transformed
 * image, and a clip. It then draws through MainCanvas.g, or through MainCanvas.dg when there is a
 * transform. load never fills frameOffsets or frameCounts; the offset getters read them as they
 * stand.
 */
package fenratra;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Rects and per-frame part lists read from a stream and drawn from one of the shared images.
 */
public class Animation {
   /**
    * The sheet every part is cut from. It stays null until selectImage or a caller sets it.
    */
   Image image;
   int imageId = -1;
   /**
    * Four bytes per rect: x, y, width and height, each read as unsigned.
    */
   byte[] rects;
   byte[] extraData;
   /**
    * One array per frame, four bytes per part, indexed by the frame number that drawFrame is
    * given.
    */
   byte[][] frameParts;
   byte[][] frameOffsets;
   byte[] frameCounts;
   byte[] extraBytes;
   short[] extraShorts;

   /**
    * Layout: image id, rect count, 4 bytes per rect, frame count, then for each frame an ignored
    * byte, a part count and 4 bytes per part. The result counts what readFully returns, not the
    * requested lengths.
    */
   public int load(InputStream stream) throws Exception {
      // total counts 2 bytes for each short plus whatever readFully returns. For example, one rect
      // and one frame of two parts read 2 + 2 + 4 + 2 + 2 + 8 = 20 bytes.
      int offset = 0;
      this.imageId = MainCanvas.readShort(stream);
      offset += 2;
      int rectCount = MainCanvas.readShort(stream);
      offset += 2;
      this.rects = new byte[rectCount * 4];
      int total = offset + MainCanvas.readFully(stream, this.rects, 0, rectCount * 4);
      int frameTotal = MainCanvas.readShort(stream);
      total += 2;
      this.frameParts = new byte[frameTotal][];

      for(int f = 0; f < frameTotal; ++f) {
         // The first header byte of each frame is dropped but still counted in total.
         MainCanvas.readByte(stream);
         int partCount = MainCanvas.readByte(stream);
         total += 2;
         this.frameParts[f] = new byte[partCount * 4];
         total += MainCanvas.readFully(stream, this.frameParts[f], 0, partCount * 4);
      }

      return total;
   }

   /**
    * Ids other than 28 to 30 leave the current image in place. The result is always true.
    */
   boolean selectImage() {
      switch(this.imageId) {
      case 28:
         this.image = MainCanvas.miscImage;
         break;
      case 29:
         this.image = MainCanvas.princessImage;
         break;
      case 30:
         this.image = MainCanvas.characterImage;
      }

      return true;
   }

   /**
    * frameOffsets holds x, y pairs per frame. An out-of-range frame or index gives -1, which looks
    * the same as a stored -1.
    */
   public int getFrameOffsetY(int frame, int index) {
      if (frame >= 0 && frame < this.frameCounts.length) {
         return index >= 0 && index < this.frameCounts[frame] ? this.frameOffsets[frame][index * 2 + 1] : -1;
      } else {
         return -1;
      }
   }

   /**
    * Reads the even slot of the pair, so index 3 reads slot 6 while getFrameOffsetY reads slot 7.
    */
   public int getFrameOffsetX(int frame, int index) {
      if (frame >= 0 && frame < this.frameCounts.length) {
         return index >= 0 && index < this.frameCounts[frame] ? this.frameOffsets[frame][index * 2] : -1;
      } else {
         return -1;
      }
   }

   /**
    * (x, y) is the anchor that every part offset is measured from. The flips mirror those offsets
    * about the anchor and toggle each part's own flip bits.
    */
   public void drawFrame(int x, int y, boolean flipX, boolean flipY, int frameIndex) {
      byte[] parts = this.frameParts[frameIndex];
      int width = this.image.getWidth();
      int height = this.image.getHeight();

      // Part entries follow the Sprite.partTable layout: rect index, flag bits, x offset, y offset.
      for(int p = 0; p < parts.length; p += 4) {
         // The rect index is read unsigned, so a frame can address up to 256 rects.
         int partIdx = (parts[p] & 255) * 4;
         int flags = parts[p + 1] & 255;
         int srcX = this.rects[partIdx] & 255;
         int srcY = this.rects[partIdx + 1] & 255;
         int srcW = this.rects[partIdx + 2] & 255;
         int srcH = this.rects[partIdx + 3] & 255;
         // The rect is trimmed to the image, and a part left with no width or height is skipped.
         if (srcX + srcW > width) {
            srcW = width - srcX;
         }

         if (srcY + srcH > height) {
            srcH = height - srcY;
         }

         if (srcW > 0 && srcH > 0) {
            int px = x;
            int py = y;
            if (flipX) {
               // A mirrored offset puts a part stored at +5 at x - 5.
               px = x - parts[p + 2];
               // The caller's flip is toggled into the part flags, so a part already flipped in
               // the data draws unflipped when the whole frame is flipped.
               flags ^= 1;
            } else {
               px = x + parts[p + 2];
            }

            if (flipY) {
               py = y - parts[p + 3];
               flags ^= 2;
            } else {
               py = y + parts[p + 3];
            }

            int clipW;
            int clipH;
            // Bit 4 swaps the width and height of the drawn area.
            if ((flags & 4) != 0) {
               // A turned part extends left of px when bit 1 is clear and upward when bit 2 is
               // set, the reverse of the unturned case. In the hero test, flags 4 with the anchor
               // at (5, 5) draw in column 4.
               if ((flags & 1) == 0) {
                  px -= srcH;
               }

               if ((flags & 2) != 0) {
                  py -= srcW;
               }

               clipW = srcH;
               clipH = srcW;
            } else {
               if ((flags & 1) != 0) {
                  px -= srcW;
               }

               if ((flags & 2) != 0) {
                  py -= srcH;
               }

               clipW = srcW;
               clipH = srcH;
            }

            int transform;
            int tmp;
            // The cases use the DirectGraphics flip constants (8192 and 16384) and its rotation
            // degrees. Flag values above 7 fall to the default and draw with no transform.
            switch(flags) {
            case 0:
            default:
               transform = 0;
               break;
            case 1:
               transform = 8192;
               // When the whole image is mirrored, the rect moves to width - srcX - srcW. For
               // example, width 100, srcX 10 and srcW 20 give 70.
               srcX = width - srcX - srcW;
               break;
            case 2:
               transform = 16384;
               srcY = height - srcY - srcH;
               break;
            case 3:
               // A half turn equals both flips, so both source coordinates are mirrored.
               transform = 180;
               srcX = width - srcX - srcW;
               srcY = height - srcY - srcH;
               break;
            case 4:
               // Bit 4 turns the sheet a quarter clockwise (270 counter-clockwise); bits 1 and 2
               // then flip the turned sheet.
               transform = 270;
               tmp = srcX;
               srcX = height - srcY - srcH;
               srcY = tmp;
               break;
            case 5:
               // A flip followed by a quarter turn is a transpose, so x and y simply trade places.
               transform = 8192 + 270;
               tmp = srcX;
               srcX = srcY;
               srcY = tmp;
               break;
            case 6:
               transform = 16384 + 270;
               tmp = srcX;
               srcX = height - srcY - srcH;
               srcY = width - tmp - srcW;
               break;
            case 7:
               // Bits 1, 2 and 4 together equal a quarter turn the other way, so only y is
               // mirrored, across the original width.
               transform = 90;
               tmp = srcX;
               srcX = srcY;
               srcY = width - tmp - srcW;
            }

            // Clip the part vertically to the 208-pixel-high drawing area
            if (py + clipH >= 0 && py < 208) {
               // For example, py -10 with clipH 30 leaves 20 rows starting at 0. At the bottom, py
               // 190 with clipH 30 leaves 18.
               if (py < 0) {
                  // setClip followed by clipRect with the same rect leaves exactly that rect as
                  // the clip.
                  MainCanvas.g.setClip(px, 0, clipW, clipH + py);
                  MainCanvas.g.clipRect(px, 0, clipW, clipH + py);
               } else if (py + clipH > 208) {
                  MainCanvas.g.setClip(px, py, clipW, 208 - py);
                  MainCanvas.g.clipRect(px, py, clipW, 208 - py);
               } else {
                  MainCanvas.g.setClip(px, py, clipW, clipH);
                  MainCanvas.g.clipRect(px, py, clipW, clipH);
               }

               if (transform == 0) {
                  // Shifting the whole image by -srcX and -srcY puts the rect's corner at (px,
                  // py), and the clip hides the rest of the image. Anchor 20 is top-left.
                  MainCanvas.g.drawImage(this.image, px - srcX, py - srcY, 20);
               } else {
                  MainCanvas.dg.drawImage(this.image, px - srcX, py - srcY, 20, transform);
               }
            }
         }
      }

   }
}
