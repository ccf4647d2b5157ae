// Stand-in for the Nokia UI API's FullCanvas (no registry serves com.nokia.mid.ui):
// a MIDP 2.0 Canvas in full-screen mode, so the game owns the whole 240x320 screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added in this stub, unlike Nokia's FullCanvas, where addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
