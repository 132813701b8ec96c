package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone vendor's DirectGraphics: drawPixels draws ARGB 8888 pixels, flipped
 * horizontally (8192) and vertically (16384) as asked, through the MIDP Graphics.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int TYPE_INT_8888_ARGB = 8888;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        if (format != TYPE_INT_8888_ARGB) {
            throw new IllegalArgumentException();
        }
        int[] out = new int[width * height];
        for (int row = 0; row < height; row++) {
            int srcRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
            for (int col = 0; col < width; col++) {
                int srcCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                out[row * width + col] = pixels[offset + srcRow * scanlength + srcCol];
            }
        }
        this.graphics.drawRGB(out, 0, width, x, y, width, height, transparency);
    }
}
