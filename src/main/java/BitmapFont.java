/*
 * Draws one character from a bitmap font whose glyphs are stored as row bitmasks, glyphSize rows
 * per glyph, in shortRows or intRows. The character is found by a linear search of chars, and its
 * position times glyphSize gives its first row. In buffered mode the rows are expanded into ARGB
 * pixels in pixelBuffer and shaded row by row through ChannelAdjuster. An outline may then be
 * added in the shared OutlineBuffer before the result goes to drawRGB. Otherwise each row is drawn
 * as runs of fillRect in the current color.
 */
import javax.microedition.lcdui.Graphics;

final class BitmapFont {
    int glyphSize;
    int glyphWidth;
    int[] intRows;
    char[] chars;
    short[] shortRows;
    boolean useShortRows;
    boolean loaded;
    int[] pixelBuffer;
    boolean useBuffer = true;

    BitmapFont() {
    }

    public final void drawChar(Graphics graphics, char ch, int x, int y, int reserved, int outlineMode) {
        int offset;
        if (!this.loaded) {
            return;
        }
        int index = -1;
        int position = 0;
        while (true) {
            if (position >= this.chars.length) {
                break;
            }
            if (this.chars[position] == ch) {
                index = position;
                break;
            }
            position++;
        }
        // Index 0 gives offset 0, and a missing character keeps -1, which returns below. Example:
        // index 3 with glyphSize 12 gives offset 36.
        offset = index > 0 ? index * this.glyphSize : index;
        if (offset < 0) {
            return;
        }
        // Glyphs are drawn one pixel above the given y.
        int top = y - 1;
        // Any exception raised while drawing is caught at the end, and the call returns silently.
        try {
            if (this.useBuffer) {
                // getColor returns only RGB, so the alpha byte is forced to fully opaque.
                int color = graphics.getColor() | -16777216;
                int pixel = 0;
                for (int row = offset; row < offset + this.glyphSize; row++) {
                    int bits = this.useShortRows ? this.shortRows[row] : this.intRows[row];
                    for (int bit = 0; bit < this.glyphSize; bit++) {
                        // Bit 0 is the leftmost column. Set bits get the color and clear bits get
                        // 0, which is fully transparent. pixelBuffer needs at least glyphSize
                        // squared entries.
                        this.pixelBuffer[pixel + bit] = (bits & (1 << bit)) != 0 ? color : 0;
                    }
                    pixel += this.glyphSize;
                }
                int[] pixels = this.pixelBuffer;
                int size = this.glyphSize;
                // Shades the glyph row by row; mode 3 reverses the shading direction halfway down.
                int shadeMode = 3;
                if (shadeMode > -1) {
                    int[] shaded = this.pixelBuffer;
                    int rowStart = 0;
                    int shade = color;
                    // With shadeMode fixed at 3, shading always runs, starts with direction true,
                    // and reverses after row glyphSize/2 - 1 (row 5 when glyphSize is 12).
                    boolean direction = shadeMode != 0 && shadeMode != 2;
                    for (int row = 0; row < this.glyphSize; row++) {
                        for (int col = 0; col < this.glyphSize; col++) {
                            // Only pixels with nonzero alpha take the current shade.
                            shaded[rowStart + col] = (shaded[rowStart + col] & ~0xffffff) == 0 ? 0 : shade;
                        }
                        int previous = shade;
                        // Keeps the alpha and adjusts each of the red, green and blue channels
                        // separately before the next row.
                        shade = previous & ~0xffffff | ChannelAdjuster.adjustChannel(previous, 16, direction) | ChannelAdjuster.adjustChannel(previous, 8, direction) | ChannelAdjuster.adjustChannel(previous, 0, direction);
                        if ((shadeMode == 2 || shadeMode == 3) && row == (this.glyphSize >> 1) - 1) {
                            direction = !direction;
                        }
                        rowStart += this.glyphSize;
                    }
                }
                if (outlineMode > -1) {
                    int[] source = this.pixelBuffer;
                    int glyph = this.glyphSize;
                    // The buffer is allocated once, with a one-pixel border on each side (stride
                    // glyphSize + 2), and later calls reuse it. It is cleared below on every call.
                    if (OutlineBuffer.outlineBuffer == null) {
                        OutlineBuffer.bufferStride = glyph + 2;
                        OutlineBuffer.outlineBuffer = new int[OutlineBuffer.bufferStride * OutlineBuffer.bufferStride];
                    }
                    for (int i = 0; i < OutlineBuffer.outlineBuffer.length; i++) {
                        OutlineBuffer.outlineBuffer[i] = 0;
                    }
                    int sourceRow = 0;
                    // Starting one row down and one column in places the glyph inside the border.
                    int targetRow = OutlineBuffer.bufferStride + 1;
                    for (int row = 0; row < glyph; row++) {
                        for (int col = 0; col < glyph; col++) {
                            if (source[sourceRow + col] != 0) {
                                int target = targetRow + col;
                                OutlineBuffer.outlineBuffer[target] = source[sourceRow + col];
                                // Mode 4 marks all four neighbours. Modes 0 to 3 mark one
                                // diagonal: down-right, down-left, up-left and up-right. A glyph
                                // pixel copied later overwrites an earlier mark.
                                if (outlineMode == 4) {
                                    OutlineBuffer.markIfEmpty(target - 1);
                                    OutlineBuffer.markIfEmpty(target + 1);
                                    OutlineBuffer.markIfEmpty(target - OutlineBuffer.bufferStride);
                                    OutlineBuffer.markIfEmpty(target + OutlineBuffer.bufferStride);
                                } else if (outlineMode == 0) {
                                    OutlineBuffer.markIfEmpty((target + OutlineBuffer.bufferStride) + 1);
                                } else if (outlineMode == 1) {
                                    OutlineBuffer.markIfEmpty((target + OutlineBuffer.bufferStride) - 1);
                                } else if (outlineMode == 2) {
                                    OutlineBuffer.markIfEmpty((target - OutlineBuffer.bufferStride) - 1);
                                } else if (outlineMode == 3) {
                                    OutlineBuffer.markIfEmpty((target - OutlineBuffer.bufferStride) + 1);
                                }
                            }
                        }
                        sourceRow += glyph;
                        targetRow += OutlineBuffer.bufferStride;
                    }
                    // The outlined image is two pixels wider and taller than the glyph.
                    size = OutlineBuffer.bufferStride;
                    pixels = OutlineBuffer.outlineBuffer;
                }
                graphics.drawRGB(pixels, 0, size, x, top, size, size, true);
                return;
            }
            // The unbuffered path scans glyphWidth columns per row rather than glyphSize and
            // ignores shading and outline.
            int rowY = top;
            for (int row = offset; row < offset + this.glyphSize; row++) {
                int bits = this.useShortRows ? this.shortRows[row] : this.intRows[row];
                int lineY = rowY++;
                int runStart = 0;
                int runLength = 0;
                for (int bit = 0; bit < this.glyphWidth; bit++) {
                    if ((bits & (1 << bit)) != 0) {
                        if (runLength++ == 0) {
                            runStart = bit;
                        }
                        // A run that reaches the last column has no clear bit after it, so it is
                        // flushed here. Example: with glyphWidth 4 and bits 0110, bits 1 and 2
                        // form a run that bit 3 flushes as fillRect(x+1, lineY, 2, 1).
                        if (bit >= this.glyphWidth - 1) {
                            graphics.fillRect(x + runStart, lineY, runLength, 1);
                        }
                    } else {
                        if (runLength > 0) {
                            graphics.fillRect(x + runStart, lineY, runLength, 1);
                        }
                        runLength = 0;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
