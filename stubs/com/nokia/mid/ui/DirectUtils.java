// Stand-in for the Nokia UI API's DirectUtils (no registry serves com.nokia.mid.ui):
// hands out a DirectGraphics that draws through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    // Nokia manipulation (flip bit plus counter-clockwise degrees) to the MIDP Sprite transform
    static int transform(int manipulation) {
        boolean flip = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        switch (manipulation & 0x1FF) {
            case DirectGraphics.ROTATE_90:
                return flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
            case DirectGraphics.ROTATE_180:
                return flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case DirectGraphics.ROTATE_270:
                return flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
            default:
                return flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
