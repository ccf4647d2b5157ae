// Stand-in for the Nokia UI API's DirectGraphics (no registry serves com.nokia.mid.ui):
// the manipulation constants the game uses and drawImage with flips and rotations.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    // rotations are counter-clockwise; a horizontal flip is applied to the rotated image
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
