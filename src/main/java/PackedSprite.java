import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class PackedSprite {
    static int[] pixelCache;             // shared decode buffer
    private int frameCount;              // total frame count
    private byte[] frameWidths;          // per-frame widths
    private byte[] frameHeights;         // per-frame heights
    private byte[] partCounts;           // part count per frame
    private short[] partOffsets;         // part offset per frame
    byte[] alphaData;             
    private byte[] partData;             // part data block
    private byte[] frameFlags;           // frame flag list
    short[] frameDataOffsets;     // frame data offsets
    byte[] frameRecords;          // frame records
    int[][] palettes;            // palette list
    private int paletteCount;            // palette count
    public int currentPalette;        // active palette index
    private short compression;           // compression mode
    private int indexMask;               // index mask
    private int indexShift;              // index shift
    private byte[] rleData;              // RLE data stream
    private short[] rleOffsets;          // RLE offsets
    private Image[][] cachedImages;      // cached images
    private int alpha;                   // current alpha
    private static int maxLineWidth;     // max line width
    private static int lineHeight;       // current line height
    public static byte[] charMap;           // character map
    private int lineSpacing;             // line spacing
    private static int lineStart;        // starting line index
    private static int lineEnd;          // ending line index
    private static int defaultGlyph;     // default glyph
    private static int cyrillicBase;     // cyrillic base index
    private static char tabMarker;       // tab marker
    public static String tabString;         // tab string
    public static BitmapFont font;           // bitmap font
    static int lineGap;               // logic height of line
    private static int[] colorTable;     // color lookup table
    int scaleFactor;               // scaling factor
    boolean scaled;                // draw scaled flag
    private int[][] grayPalettes;        // cached grayscale palettes
    private int[][] savedPalettes;       // cached original palettes

    PackedSprite() {
        this.alpha = 0xFF;
        this.lineSpacing = 2;
        this.savedPalettes = null;
    }

    PackedSprite(final int unused) {
        this();
    }

/*
 * ##################
 *    sprite loader
 * ##################
 */
    final void load(final byte[] source, int offset, final int alphaOverride) {
        try {
            System.gc();
            try {
                Thread.sleep(80L);
            }
            catch (Exception ex) {}
            ++offset;
            ++offset;
            final int flags = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8) + ((source[offset++] & 0xFF) << 16) + ((source[offset++] & 0xFF) << 24);
            this.frameCount = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8);
            if (this.frameCount > 0) {
                this.frameWidths = new byte[this.frameCount];
                this.frameHeights = new byte[this.frameCount];
                for (int i = 0; i < this.frameCount; ++i) {
                    this.frameWidths[i] = source[offset++];
                    this.frameHeights[i] = source[offset++];
                }
            }
            int len;
            if ((len = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8)) > 0) {
                System.arraycopy(source, offset, this.partData = new byte[len << 2], 0, this.partData.length);
                offset += this.partData.length;
            }
            if ((len = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8)) > 0) {
                this.partCounts = new byte[len];
                this.partOffsets = new short[len];
                for (int i = 0; i < len; ++i) {
                    this.partCounts[i] = source[offset++];
                    offset++;
                    this.partOffsets[i] = (short)((source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8));
                }
                offset += len << 2;
                if (Game.hasBit(flags, 8192)) {
                    this.alphaData = new byte[len <<= 2];
                    for (int i = 0; i < len; ++i) {
                        this.alphaData[i] = source[offset++];
                    }
                }
                else {
                    this.alphaData = null;
                }
            }
            if ((len = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8)) > 0) {
                System.arraycopy(source, offset, this.frameRecords = new byte[len * 5], 0, this.frameRecords.length);
                offset += this.frameRecords.length;
            }
            if ((len = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8)) > 0) {
                this.frameFlags = new byte[len];
                this.frameDataOffsets = new short[len];
                for (int i = 0; i < len; ++i) {
                    this.frameFlags[i] = source[offset++];
                    offset++;
                    this.frameDataOffsets[i] = (short)((source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8));
                }
            }
            if (this.frameCount <= 0) {
                System.gc();
                try {
                    Thread.sleep(80L);
                    return;
                }
                catch (Exception ex2) {
                    return;
                }
            }
            final short colorMode = (short)((source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8));
            this.paletteCount = (source[offset++] & 0xFF);
            if ((len = (source[offset++] & 0xFF)) == 0) {
                len = 256;
            }
            this.palettes = new int[16][];
            for (int i = 0; i < this.paletteCount; ++i) {
                this.palettes[i] = new int[len];
                int j = 0;
                if (colorMode == -30584) {
                    while (j < len) {
                        int argb = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8) + ((source[offset++] & 0xFF) << 16);
                        argb += ((source[offset++] & 0xFF) << 24);
                        if ((argb & 0xFF000000) == 0xFF000000 && alphaOverride > 0) {
                            argb = ((argb & 0xFFFFFF) | alphaOverride << 24);
                        }
                        this.palettes[i][j] = argb;
                        ++j;
                    }
                }
                else if (colorMode == 17476) {
                    while (j < len) {
                        final int v = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8);
                        this.palettes[i][j] = ((v & 0xF000) << 16 | (v & 0xF000) << 12 | (v & 0xF00) << 12 | (v & 0xF00) << 8 | (v & 0xF0) << 8 | (v & 0xF0) << 4 | (v & 0xF) << 4 | (v & 0xF));
                        if (alphaOverride > 0) {
                            this.palettes[i][j] &= (alphaOverride << 24 | 0xFFFFFF);
                        }
                        ++j;
                    }
                }
                else if (colorMode == 21781) {
                    while (j < len) {
                        final int v = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8);
                        int a = -16777216;
                        if ((v & 0x8000) != 0x8000) {
                            a = 0;
                        }
                        this.palettes[i][j] = (a | (v & 0x7C00) << 9 | (v & 0x3E0) << 6 | (v & 0x1F) << 3);
                        if (alphaOverride > 0) {
                            this.palettes[i][j] &= (alphaOverride << 24 | 0xFFFFFF);
                        }
                        ++j;
                    }
                }
                else if (colorMode == 25861) {
                    while (j < len) {
                        final int v = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8);
                        int a = -16777216;
                        if (v == 63519) {
                            a = 0;
                        }
                        this.palettes[i][j] = (a | (v & 0xF800) << 8 | (v & 0x7E0) << 5 | (v & 0x1F) << 3);
                        if (alphaOverride > 0) {
                            this.palettes[i][j] &= (alphaOverride << 24 | 0xFFFFFF);
                        }
                        ++j;
                    }
                }
            }
            this.compression = (short)((source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8));
            if (this.compression == 25840) {
                int i = len - 1;
                this.indexMask = 1;
                this.indexShift = 0;
                while (i != 0) {
                    i >>= 1;
                    this.indexMask <<= 1;
                    ++this.indexShift;
                }
                --this.indexMask;
            }
            if (this.frameCount > 0) {
                this.rleOffsets = new short[this.frameCount];
                int dataSize = 0;
                int tSize = offset;
                for (int i = 0; i < this.frameCount; ++i) {
                    final int frameSize = (source[tSize++] & 0xFF) + ((source[tSize++] & 0xFF) << 8);
                    this.rleOffsets[i] = (short)dataSize;
                    tSize += frameSize;
                    dataSize += frameSize;
                }
                this.rleData = new byte[dataSize];
                for (int i = 0; i < this.frameCount; ++i) {
                    final int frameSize = (source[offset++] & 0xFF) + ((source[offset++] & 0xFF) << 8);
                    System.arraycopy(source, offset, this.rleData, this.rleOffsets[i] & 0xFFFF, frameSize);
                    offset += frameSize;
                }
            }
            System.gc();
            try {
                Thread.sleep(80L);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
    }

    public final void setAlpha(final int alpha) {
        if (alpha == 0) {
            return;
        }
        if (this.alpha == alpha) {
            return;
        }
        final int[] pal = this.palettes[this.currentPalette];
        final int length = pal.length;
        final int alphaBits = alpha << 24 & 0xFF000000;
        for (int i = 0; i < length; ++i) {
            if ((pal[i] & 0xFF000000) != 0x0) {
                pal[i] = ((pal[i] & 0xFFFFFF) | alphaBits);
            }
        }
        this.alpha = alpha;
    }

    final void release() {
        this.rleData = null;
        this.rleOffsets = null;
        System.gc();
        try {
            Thread.sleep(80L);
        }
        catch (Exception ex) {}
    }

    final void buildImages(final int font, final int restore, final int quality, final int scale) {
        if (this.frameCount == 0) {
            return;
        }
        final int total = this.frameCount - 1;
        if (this.cachedImages == null) {
            this.cachedImages = new Image[this.paletteCount][];
        }
        if (this.cachedImages[0] == null) {
            this.cachedImages[0] = new Image[this.frameCount];
        }
        final int pi = this.currentPalette;
        this.currentPalette = 0;
        System.gc();
        try {
            Thread.sleep(80L);
        }
        catch (Exception ex) {}
        final Runtime runtime = Runtime.getRuntime();
        runtime.freeMemory();
        for (int i = 0; i <= total; ++i) {
            final int w = this.frameWidths[i] & 0xFF;
            final int h = this.frameHeights[i] & 0xFF;
            if (w > 0) {
                if (h > 0) {
                    final int[] decoded;
                    if ((decoded = this.decodeFrame(i)) != null) {
                        boolean alpha = false;
                        final int len = w * h;
                        for (int j = 0; j < len; ++j) {
                            if ((decoded[j] & 0xFF000000) != 0xFF000000) {
                                alpha = true;
                                break;
                            }
                        }
                        this.cachedImages[0][i] = Image.createRGBImage(decoded,  w,  h, alpha);
                    }
                }
            }
        }
        System.gc();
        try {
            Thread.sleep(80L);
        }
        catch (Exception ex2) {}
        this.currentPalette = pi;
        System.gc();
        try {
            Thread.sleep(80L);
        }
        catch (Exception ex3) {}
    }

    final int getPartWidth(final int frame, final int index) {
        return this.frameRecords[(this.frameDataOffsets[frame] + index) * 5 + 1] & 0xFF;
    }

    final int getFlag(final int frame) {
        return this.frameFlags[frame] & 0xFF;
    }

    final void transformPart(final int[] ret, final int frame, final int index, int x, int y, int mirror, int dx, int dy) {
        final int recBase = (this.frameDataOffsets[frame] + index) * 5;
        int partId = this.frameRecords[recBase] & 0xFF;
        partId |= (this.frameRecords[recBase + 4] & 0xC0) << 2;
        if ((mirror & 0x20) != 0x0) {
            if ((mirror & 0x1) != 0x0) {
                dx += this.frameRecords[recBase + 2];
            }
            else {
                dx -= this.frameRecords[recBase + 2];
            }
            if ((mirror & 0x2) != 0x0) {
                dy += this.frameRecords[recBase + 3];
            }
            else {
                dy -= this.frameRecords[recBase + 3];
            }
        }
        mirror ^= (this.frameRecords[recBase + 4] & 0xF);
        this.computeBounds(ret, partId, x, y, mirror, dx, dy);
    }

    final void computeBounds(final int[] ret, final int partIdx, final int x, final int y, final int mirror, int dx, int dy) {
        int minX = 0;
        int minY = 0;
        int width = 0;
        int height = 0;
        int count = this.partCounts[partIdx] & 0xFF;
        int part = 0;
        while (part < count) {
            ret[0] = this.partData[(this.partOffsets[partIdx] + part << 2) + 1] << 8;
            ret[1] = this.partData[(this.partOffsets[partIdx] + part << 2) + 2] << 8;
            ret[2] = ret[0] + ((this.frameWidths[this.partData[this.partOffsets[partIdx] + part << 2] & 0xFF] & 0xFF) << 8);
            ret[3] = ret[1] + ((this.frameHeights[this.partData[this.partOffsets[partIdx] + part << 2] & 0xFF] & 0xFF) << 8);
            if (ret[0] < minX) {
                width = minX + width - ret[0];
                minX = ret[0];
            }
            if (ret[1] < minY) {
                height = minY + height - ret[1];
                minY = ret[1];
            }
            if (ret[2] > minX + width) {
                width = ret[2] - minX;
            }
            if (ret[3] > minY + height) {
                height = ret[3] - minY;
            }
            ++part;
        }
        count = dx << 8;
        part = dy << 8;
        if ((mirror & 0x1) != 0x0) {
            dx = count + minX + width;
        }
        else {
            dx = count - minX;
        }
        if ((mirror & 0x2) != 0x0) {
            dy = part + minY + height;
        }
        else {
            dy = part - minY;
        }
        ret[0] = x - dx;
        ret[1] = y - dy;
        ret[2] = ret[0] + width;
        ret[3] = ret[1] + height;
    }

    final void getFrameBounds(final int[] array, final int frame, final int x, final int y) {
        array[0] = 0;
        array[1] = 0;
        array[2] = (array[0] + ((this.frameWidths[frame] & 0xFF) << 8));
        array[3] = (array[1] + ((this.frameHeights[frame] & 0xFF) << 8));
    }

/*
 * ##################
 *    sprite renderer
 * ##################
    */
    final void drawFrameImage(final Graphics g, final int frameId, int x, int y, final int mirror) {
        try {
            int drawW = this.frameWidths[frameId] & 0xFF;
            int drawH = this.frameHeights[frameId] & 0xFF;
            if (drawW <= 0 || drawH <= 0) {
                return;
            }
            if (this.scaled) {
                final int[] size;
                drawW = (size = this.getScaledFrame(frameId))[0];
                drawH = size[1];
            }
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();
            if (x + drawW < clipX || y + drawH < clipY || x >= clipX + clipW || y >= clipY + clipH) {
                return;
            }
            Image img = null;
            int[] rgb = null;
            if (Game.grayscale && this.grayPalettes == null) {
                this.grayPalettes = new int[this.palettes.length][];
                for (int m = 0; m < this.grayPalettes.length; ++m) {
                    if (this.palettes[m] != null) {
                        this.grayPalettes[m] = new int[this.palettes[m].length];
                        int n = 0;
                        while (n < this.grayPalettes[m].length) {
                            final int grey = ((this.palettes[m][n] >> 16) & 0xFF) * 299 / 1000 + ((this.palettes[m][n] >> 8) & 0xFF) * 587 / 1000 + (this.palettes[m][n] & 0xFF) * 114 / 1000 & 0xFF;
                            this.grayPalettes[m][n] = (grey << 16 | grey << 8 | grey | (this.palettes[m][n] & 0xFF000000));
                            ++n;
                        }
                    }
                }
            }
            if (!Game.grayscale && this.cachedImages != null && this.cachedImages[this.currentPalette] != null) {
                img = this.cachedImages[this.currentPalette][frameId];
            }
            boolean inMemory = false;
            if (Game.grayscale || img == null) {
                if (Game.grayscale) {
                    this.savedPalettes = this.palettes;
                    this.palettes = this.grayPalettes;
                }
                rgb = this.decodeFrame(frameId);
                if (Game.grayscale) {
                    this.palettes = this.savedPalettes;
                }
                if (rgb == null) {
                    return;
                }
            }
            if (img == null) {
                inMemory = true;
            }
            if (this.scaled) {
                rgb = scaleRGB(img, rgb, this.scaleFactor, frameId);
                inMemory = true;
            }
            int transform = 0;
            if (inMemory) {
                if ((mirror & 0x1) != 0x0) {
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                }
                if ((mirror & 0x2) != 0x0) {
                    transform += DirectGraphics.FLIP_VERTICAL;
                }
                DirectUtils.getDirectGraphics(g).drawPixels(rgb, true, 0, drawW, x, y, drawW, drawH, transform, DirectGraphics.TYPE_INT_8888_ARGB);
            }
            else {
                final int w = img.getWidth();
                final int h = img.getHeight();
                if ((mirror & 0x1) != 0x0) {
                    if ((mirror & 0x2) != 0x0) {
                        transform = Sprite.TRANS_ROT180;
                        g.drawRegion(img, 0, 0, w, h, transform, x, y, 0);
                    }
                    else {
                        transform = Sprite.TRANS_MIRROR;
                        g.drawRegion(img, 0, 0, w, h, transform, x, y, 0);
                    }
                }
                else if ((mirror & 0x2) != 0x0) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    g.drawRegion(img, 0, 0, w, h, transform, x, y, 0);
                }
                else {
                    g.drawImage(img, x, y, 0);
                }
            }
        }
        catch (Exception ex) {}
    }

    // Draw a sequence of parts
    final void drawSequence(final Graphics graphics, final int module, final int x, final int y, final int mirror, final int offsetX, final int offsetY) {
        for (int parts = this.partCounts[module] & 0xFF, k = 0; k < parts; ++k) {
            this.drawPart(graphics, module, k, x, y, mirror, offsetX, offsetY);
        }
    }

    private void drawPart(final Graphics graphics, final int module, final int part, int x, int y, final int mirror, final int offsetX, final int offsetY) {
        final int dataOffset = (this.partOffsets[module] + part) * 4;
        final int flags = this.partData[dataOffset + 3] & 0xFF;
        final int partIdx = (this.partData[dataOffset] & 0xFF) | (flags & 0xC0) << 2;
        int addX = this.partData[dataOffset + 1];
        int addY = this.partData[dataOffset + 2];
        int frameW = 0;
        int frameH = 0;
        if ((flags & 0x10) == 0x0) {
            frameW = (this.frameWidths[partIdx] & 0xFF);
            frameH = (this.frameHeights[partIdx] & 0xFF);
        }
        if (this.scaled) {
            final int[] size;
            frameW = (size = this.getScaledFrame(partIdx))[0];
            frameH = size[1];
            final int[] sizeAdd;
            addX = (sizeAdd = this.scaleSize(addX, addY))[0];
            addY = sizeAdd[1];
        }
        if ((mirror & 0x1) != 0x0) {
            x -= addX;
        }
        else {
            x += addX;
        }
        if ((mirror & 0x2) != 0x0) {
            y -= addY;
        }
        else {
            y += addY;
        }
        if ((flags & 0x10) != 0x0) {
            this.drawSequence(graphics, partIdx, x, y, mirror ^ (flags & 0xF), offsetX, offsetY);
            return;
        }
        if ((mirror & 0x1) != 0x0) {
            x -= frameW;
        }
        if ((mirror & 0x2) != 0x0) {
            y -= frameH;
        }
        this.drawFrameImage(graphics, partIdx, x, y, mirror ^ (flags & 0xF));
    }

    // Draw a specific frame
    final void drawFrame(final Graphics graphics, final int anim, final int frame, int x, int y, final int mirror, final int offsetX, final int offsetY) {
        final int offset = (this.frameDataOffsets[anim] + frame) * 5;
        final int partIdx = (this.frameRecords[offset] & 0xFF) | (this.frameRecords[offset + 4] & 0xC0) << 2;
        int dx = this.frameRecords[offset + 2];
        int dy = this.frameRecords[offset + 3];
        if (this.scaled) {
            final int[] size;
            dx = (size = this.scaleSize(dx, dy))[0];
            dy = size[1];
        }
        final int offX;
        if ((mirror & 0x1) != 0x0) {
            offX = dx;
        }
        else {
            offX = -dx;
        }
        final int offY;
        if ((mirror & 0x2) != 0x0) {
            offY = dy;
        }
        else {
            offY = -dy;
        }
        this.drawSequence(graphics, partIdx, x - offX, y - offY, mirror ^ (this.frameRecords[offset + 4] & 0xF), offX, offY);
    }

    // Draw part with another sprite
    final void drawPartWith(final Graphics graphics, final int anim, final int frame, int x, int y, final int mirror, final int offsetX, final int offsetY, final PackedSprite overlay) {
        final int offset = (this.frameDataOffsets[anim] + frame) * 5;
        final int partIdx = (this.frameRecords[offset] & 0xFF) | (this.frameRecords[offset + 4] & 0xC0) << 2;
        int dx = 0;
        int dy = 0;
        if ((mirror & 0x1) != 0x0) {
            dx += this.frameRecords[offset + 2];
        }
        else {
            dx -= this.frameRecords[offset + 2];
        }
        if ((mirror & 0x2) != 0x0) {
            dy += this.frameRecords[offset + 3];
        }
        else {
            dy -= this.frameRecords[offset + 3];
        }
        if (overlay.partCounts.length > partIdx) {
            overlay.drawSequence(graphics, partIdx, x - dx, y - dy, mirror ^ (this.frameRecords[offset + 4] & 0xF), dx, dy);
        }
    }

/*
 * ##################
 *    font handler
*
 * ##################
 */
    final void drawString(final Graphics g, final String text, final int x, final int y, final int anchor) {
        this.drawText(g, text, x, y, anchor, true, true);
    }

    // Draw text at an anchor, optionally restoring the palette afterwards
    private void drawText(final Graphics g, final String text, int dx, int dy, final int anchor, final boolean pal, final boolean bitmapFont) {
        dy -= this.partData[2];
        int lineHeightTemp = 0;
        int textWidth = 0;
        if ((anchor & 0x2B) != 0x0) {
            PackedSprite.maxLineWidth = 0;
            PackedSprite.lineHeight = (this.frameHeights[0] & 0xFF);
            lineHeightTemp = textWidth;
            int startCut = (PackedSprite.lineStart >= 0) ? PackedSprite.lineStart : 0;
            int endCut = (PackedSprite.lineEnd >= 0) ? PackedSprite.lineEnd : text.length();
            int k = startCut;
            while (k < endCut) {
                final char c;
                if ((c = text.charAt(k)) == '\n') {
                    if (lineHeightTemp > PackedSprite.maxLineWidth) {
                        PackedSprite.maxLineWidth = lineHeightTemp;
                    }
                    lineHeightTemp = 0;
                }
                else if (c == '\u0001' || c == '\0' || c == '\u0002') {
                    ++k;
                }
                else {
                    lineHeightTemp += this.getCharWidth(c);
                    if (k < text.length() - 1) {
                        lineHeightTemp += this.partData[1];
                    }
                }
                ++k;
            }
            if (lineHeightTemp > PackedSprite.maxLineWidth) {
                PackedSprite.maxLineWidth = lineHeightTemp;
            }
            if (PackedSprite.maxLineWidth > 0) {
                PackedSprite.maxLineWidth -= this.partData[1];
            }
            if ((anchor & 0x8) != 0x0) {
                dx -= PackedSprite.maxLineWidth;
            }
            else if ((anchor & 0x1) != 0x0) {
                dx -= PackedSprite.maxLineWidth >> 1;
            }
            if ((anchor & 0x20) != 0x0) {
                dy -= PackedSprite.lineHeight;
            }
            else if ((anchor & 0x2) != 0x0) {
                dy -= PackedSprite.lineHeight >> 1;
            }
        }
        int posX = dx;
        int posY = dy;
        final int savedPal = this.currentPalette;
        textWidth = ((PackedSprite.lineStart >= 0) ? PackedSprite.lineStart : 0);
        lineHeightTemp = ((PackedSprite.lineEnd >= 0) ? Math.min(PackedSprite.lineEnd, text.length()) : text.length());
        for (int i = textWidth; i < lineHeightTemp; ++i) {
            char ch;
            if ((ch = text.charAt(i)) == '\n') {
                posX = dx;
                posY += this.lineSpacing + PackedSprite.lineGap;
            }
            else {
                if (ch < ' ') {
                    if (ch == '\u0001' || ch == '\0') {
                        ++i;
                        if (i < lineHeightTemp) {
                            this.currentPalette = text.charAt(i) - '\u0001';
                            g.setColor(PackedSprite.colorTable[this.currentPalette]);
                        }
                        continue;
                    }
                    if (ch == PackedSprite.tabMarker) {
                        g.setColor(16777215);
                        g.fillRect(posX, posY, PackedSprite.lineHeight / 2, PackedSprite.lineHeight);
                        posX += PackedSprite.lineHeight / 2;
                        continue;
                    }
                    if (ch == '\u0002') {
                        ch = text.charAt(++i);
                    }
                    else {
                        continue;
                    }
                }
                final int index;
                if ((index = mapCharIndex(ch)) == 0) {
                    int color = 16777215;
                    switch (this.currentPalette) {
                        case 1: {
                            color = 15649928;
                            break;
                        }
                        case 2: {
                            color = 14527112;
                            break;
                        }
                        case 3: {
                            color = 15628032;
                            break;
                        }
                        case 4: {
                            color = 15597602;
                            break;
                        }
                    }
                    g.setColor(color);
                    if (bitmapFont) {
                        PackedSprite.font.drawChar(g, ch, posX, posY, 0x3, 0);
                    }
                    else {
                        PackedSprite.font.drawChar(g, ch, posX, posY, 0x3, -1);
                    }
                }
                else {
                    this.drawPart(g, 0, index, posX, posY, 0, 0, 0);
                }
                posX += this.getCharWidth(ch);
            }
        }
        if (pal) {
            this.currentPalette = savedPal;
        }
    }

    // Draw multiline text
    final void drawMultiline(final Graphics graphics, final String text, final int x, int y, final int anchor) {
        final int len = text.length();
        int lines = 0;
        final int[] lineBreak = new int[100];
        for (int i = 0; i < len; ++i) {
            if (text.charAt(i) == '\n') {
                lineBreak[lines++] = i;
            }
        }
        lineBreak[lines++] = len;
        final int lineHeight = this.lineSpacing + (this.frameHeights[0] & 0xFF);
        if ((anchor & 0x20) != 0x0) {
            y -= lineHeight * (lines - 1);
        }
        else if ((anchor & 0x2) != 0x0) {
            y -= lineHeight * (lines - 1) >> 1;
        }
        final int savedPalette = this.currentPalette;
        for (int j = 0; j < lines; ++j) {
            PackedSprite.lineStart = ((j > 0) ? (lineBreak[j - 1] + 1) : 0);
            PackedSprite.lineEnd = lineBreak[j];
            this.drawText(graphics, text, x, y + j * lineHeight, anchor, false, false);
        }
        this.currentPalette = savedPalette;
        PackedSprite.lineStart = -1;
        PackedSprite.lineEnd = -1;
    }

    // Get string height for multiline text
    final int getStringHeight(final String s) {
        final int lineHeight = this.lineSpacing + (this.frameHeights[0] & 0xFF);
        int height = lineHeight;
        for (int len = s.length(), i = 0; i < len; ++i) {
            if (s.charAt(i) == '\n') {
                height += lineHeight;
            }
        }
        return height;
    }


/*
 * ##################
 *    bitmap font
 * ##################
*
 */

    public final int getCharWidth(char c) {
        if (GloftBIAH.loadState == 7) {
            if (c == '\ua1a3' || c == '\uff01') {
                c = '!';
            }
        }
        if (c > ' ') {
            final int index;
            if ((index = mapCharIndex(c)) == 0 && c > '\u00ff') {
                return PackedSprite.lineGap;
            }
            return (this.frameWidths[this.partData[index << 2] & 0xFF] & 0xFF) - this.partData[(index << 2) + 1] + this.partData[1];
        }
        else {
            if (c == ' ') {
                return (this.frameWidths[0] & 0xFF) + this.partData[1];
            }
            if (c == '\n') {
                return 0;
            }
            if (c == '\u0001') {
                return 0;
            }
            if (c == '\u0002') {
                return 0;
            }
            if (c == '\u0003') {
                return PackedSprite.lineHeight >> 1;
            }
            return 0;
        }
    }

    // Width of the text up to the first line break
    public final int getStringWidth(final String s) {
        int width = 0;
        int start = 0;
        int end = 0;
        start = ((PackedSprite.lineStart >= 0) ? PackedSprite.lineStart : 0);
        end = ((PackedSprite.lineEnd >= 0) ? PackedSprite.lineEnd : s.length());
        int k = start;
        while (k < end) {
            final char c;
            if ((c = s.charAt(k)) == '\n') {
                return width;
            }
            if (c == '\u0001' || c == '\0' || c == '\u0002') {
                ++k;
            }
            else {
                width += this.getCharWidth(c);
            }
            ++k;
        }
        if (0 > width) {
            width = 0;
        }
        return width;
    }

    // Scale a size by the sprite's factor
    private int[] scaleSize(int w, int h) {
        final int[] size = Game.createSizeArray(w, h);
        size[0] = w * this.scaleFactor / 256;
        size[1] = h * this.scaleFactor / 256;
        return size;
    }

    // Get scaled frame dimensions
    private int[] getScaledFrame(final int frame) {
        final int[] size = Game.createSizeArray(this.frameWidths[frame] & 0xFF, this.frameHeights[frame] & 0xFF);
        Game.applyScale(this.scaleFactor, size);
        return size;
    }

    // Decode a compressed frame into ARGB pixels
    private int[] decodeFrame(final int frame) {
        if (this.rleData == null || this.rleOffsets == null) {
            return null;
        }
        final int width = this.frameWidths[frame] & 0xFF;
        final int height = this.frameHeights[frame] & 0xFF;
        if (PackedSprite.pixelCache == null || width * height + 20 > PackedSprite.pixelCache.length) {
            PackedSprite.pixelCache = new int[width * height + 20];
        }
        final int[] output = PackedSprite.pixelCache;
        int[] palette;
        if ((palette = this.palettes[this.currentPalette]) == null) {
            palette = this.palettes[0];
        }
        final byte[] rle = this.rleData;
        int srcPos = this.rleOffsets[frame] & 0xFFFF;
        int dstPos = 0;
        final int totalPixels = width * height;
        if (this.compression == 25840) {
            while (dstPos < totalPixels) {
                final int current;
                final int color = palette[(current = (rle[srcPos++] & 0xFF)) & this.indexMask];
                int count;
                for (count = (current >> this.indexShift); count >= 0; --count) {
                    output[dstPos++] = color;
                }
            }
        }
        else if (this.compression == 10225) {
            while (dstPos < totalPixels) {
                int repeat;
                if ((repeat = (rle[srcPos++] & 0xFF)) > 127) {
                    final int color = palette[rle[srcPos++] & 0xFF];
                    for (repeat -= 128; repeat > 0; --repeat) {
                        output[dstPos++] = color;
                    }
                }
                else {
                    output[dstPos++] = palette[repeat];
                }
            }
        }
        else if (this.compression == 22258) {
            while (dstPos < totalPixels) {
                final int lit;
                if ((lit = (rle[srcPos++] & 0xFF)) > 127) {
                    for (int i = lit - 128; i > 0; --i) {
                        output[dstPos++] = palette[rle[srcPos++] & 0xFF];
                    }
                }
                else {
                    final int color = palette[rle[srcPos++] & 0xFF];
                    for (int i = lit; i > 0; --i) {
                        output[dstPos++] = color;
                    }
                }
            }
        }
        else if (this.compression == 5632) {
            while (dstPos < totalPixels) {
                output[dstPos++] = palette[rle[srcPos] >> 4 & 0xF];
                output[dstPos++] = palette[rle[srcPos] & 0xF];
                ++srcPos;
            }
        }
        else if (this.compression == 1024) {
            while (dstPos < totalPixels) {
                output[dstPos++] = palette[rle[srcPos] >> 6 & 0x3];
                output[dstPos++] = palette[rle[srcPos] >> 4 & 0x3];
                output[dstPos++] = palette[rle[srcPos] >> 2 & 0x3];
                output[dstPos++] = palette[rle[srcPos] & 0x3];
                ++srcPos;
            }
        }
        else if (this.compression == 512) {
            while (dstPos < totalPixels) {
                output[dstPos++] = palette[rle[srcPos] >> 7 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 6 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 5 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 4 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 3 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 2 & 0x1];
                output[dstPos++] = palette[rle[srcPos] >> 1 & 0x1];
                output[dstPos++] = palette[rle[srcPos] & 0x1];
                ++srcPos;
            }
        }
        else if (this.compression == 22018) {
            while (dstPos < totalPixels) {
                output[dstPos++] = palette[rle[srcPos++] & 0xFF];
            }
        }
        return output;
    }

    // Set active palette with mirror/layout logic
    final void setPaletteIndex(int palIndex) {
        if (palIndex == 100) {
            if (Game.mirrored && Game.layoutMode == 2) {
                palIndex = this.paletteCount - 1;
            }
            else {
                palIndex = 0;
            }
        }
        if (this.paletteCount > palIndex) {
            this.currentPalette = palIndex;
        }
    }

    // Map a character to its glyph index; 0 means the sprite has no glyph for it
    private static int mapCharIndex(final int oldValue) {
        char newValue;
        if (oldValue == 1025 || oldValue == 1105) {
            newValue = (char)PackedSprite.defaultGlyph;
        }
        else if (oldValue >= 1040 && oldValue <= 1103) {
            newValue = (char)(PackedSprite.cyrillicBase + (oldValue - 1040));
        }
        else {
            switch (oldValue) {
                case 286: {
                    newValue = '\u0096';
                    break;
                }
                case 287: {
                    newValue = '\u00a1';
                    break;
                }
                case 350: {
                    newValue = '\u0097';
                    break;
                }
                case 351: {
                    newValue = '\u00a2';
                    break;
                }
                case 304: {
                    newValue = '\u0098';
                    break;
                }
                case 305: {
                    newValue = '\u00a3';
                    break;
                }
                case 346: {
                    newValue = '\u009b';
                    break;
                }
                case 347: {
                    newValue = '\u00a6';
                    break;
                }
                case 280: {
                    newValue = '\u009a';
                    break;
                }
                case 281: {
                    newValue = '\u00a5';
                    break;
                }
                case 323: {
                    newValue = '\u00a0';
                    break;
                }
                case 324: {
                    newValue = '\u00ab';
                    break;
                }
                case 377: {
                    newValue = '\u009d';
                    break;
                }
                case 378: {
                    newValue = '\u00a8';
                    break;
                }
                case 379: {
                    newValue = '\u009e';
                    break;
                }
                case 380: {
                    newValue = '\u00a9';
                    break;
                }
                case 321: {
                    newValue = '\u009f';
                    break;
                }
                case 322: {
                    newValue = '\u00aa';
                    break;
                }
                case 260: {
                    newValue = '\u0099';
                    break;
                }
                case 262: {
                    newValue = '\u009c';
                    break;
                }
                case 261: {
                    newValue = '\u00a4';
                    break;
                }
                case 263: {
                    newValue = '\u00a7';
                    break;
                }
                default: {
                    if (oldValue > 255) {
                        return 0;
                    }
                    newValue = (char)(PackedSprite.charMap[oldValue] & 0xFF);
                    break;
                }
            }
        }
        return newValue;
    }

    static {
        PackedSprite.pixelCache = new int[4096];
        PackedSprite.maxLineWidth = 0;
        PackedSprite.lineStart = -1;
        PackedSprite.lineEnd = -1;
        PackedSprite.defaultGlyph = 150;
        PackedSprite.cyrillicBase = 151;
        PackedSprite.tabMarker = '\u0003';
        PackedSprite.tabString = "\u0003";
        PackedSprite.font = null;
        PackedSprite.lineGap = 12;
        PackedSprite.colorTable = new int[] { 16777215, 14861956, 11847103, 14418436, 69377, 65328, 16776960 };
    }

	// Nearest-neighbour scaling of a frame taken from either the cached image or decoded pixels
	private int[] scaleRGB(Image img, int[] rgb, int scale, int frame) {
		// Extract frame dimensions
		int frameWidth = 0xFF & frameWidths[frame];
		int frameHeight = 0xFF & frameHeights[frame];

		int[] scaledDims = Game.createSizeArray(frameWidth, frameHeight);
		Game.applyScale(scale, scaledDims);
		int scaledWidth = scaledDims[0];
		int scaledHeight = scaledDims[1];

		// Exactly one source must be present: the image or the RGB pixels
		if (img != null && rgb == null || img == null && rgb != null) {
			// Ensure we have the source RGB
			int[] srcRgb = (rgb != null) ? rgb : new int[frameWidth * frameHeight];

			// If image was used, we need its RGB (if not already provided)
			if (img != null && rgb == null) {
				img.getRGB(srcRgb, 0, frameWidth, 0, 0, frameWidth, frameHeight);
			}

			int[] destRgb = new int[scaledWidth * scaledHeight];

			for (int y = 0; y < scaledHeight; ++y) {
				int srcY = y * frameHeight / scaledHeight;
				for (int x = 0; x < scaledWidth; ++x) {
					int srcX = x * frameWidth / scaledWidth;
					destRgb[y * scaledWidth + x] = srcRgb[srcY * frameWidth + srcX];
				}
			}
			return destRgb;
		}
		return null;
	}
}
