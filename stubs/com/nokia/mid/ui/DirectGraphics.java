// Stand-in for Nokia's UI API, which no registry serves: the two drawing calls the game makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * manipulation: 90, 180 or 270 turns counter-clockwise; then 8192 flips horizontally and 16384
     * vertically.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);

    /** Fills the polygon with argbColor blended over what is already drawn. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
