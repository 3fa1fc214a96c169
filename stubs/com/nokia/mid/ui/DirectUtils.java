// Stand-in for Nokia's UI API, which no registry serves: DirectGraphics handed on to MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /** MIDP transforms for clockwise turns of 0, 90, 180 and 270, without and with a mirror first. */
    static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    static final int[] MIRRORED_TURNS =
            {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // The turn is counter-clockwise and the flips follow it; MIDP mirrors first, then
                // turns clockwise. A flip after a turn mirrors first and reverses the turn.
                int turn = (360 - (manipulation & 8191)) % 360;
                boolean mirror = false;
                if ((manipulation & 8192) != 0) {
                    turn = (360 - turn) % 360;
                    mirror = true;
                }
                if ((manipulation & 16384) != 0) {
                    // A vertical flip is a mirror and a half turn.
                    turn = (360 - turn + 180) % 360;
                    mirror = !mirror;
                }
                int[] transforms = mirror ? MIRRORED_TURNS : TURNS;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transforms[turn / 90], x, y, anchor);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                    int argbColor) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    left = Math.min(left, xPoints[xOffset + i]);
                    right = Math.max(right, xPoints[xOffset + i]);
                    top = Math.min(top, yPoints[yOffset + i]);
                    bottom = Math.max(bottom, yPoints[yOffset + i]);
                }
                int width = right - left;
                int height = bottom - top;
                if (width <= 0 || height <= 0) {
                    return;
                }
                // Even-odd rule at each pixel centre; pixels outside stay fully transparent.
                int[] pixels = new int[width * height];
                for (int row = 0; row < height; row++) {
                    double py = top + row + 0.5;
                    for (int col = 0; col < width; col++) {
                        double px = left + col + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            pixels[row * width + col] = argbColor;
                        }
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
