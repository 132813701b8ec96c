package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the full-screen canvas class of the phones this game was built for: a plain MIDP
 * Canvas, on which setFullScreenMode already gives the whole screen.
 */
public abstract class FullCn extends Canvas {
}
