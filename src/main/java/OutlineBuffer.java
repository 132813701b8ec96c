final class OutlineBuffer {
    static int[] outlineBuffer;
    static int bufferStride;

    OutlineBuffer() {
    }

    // Makes a fully transparent pixel opaque black.
    static void markIfEmpty(int index) {
        // Checks only the RGB bits, so any pixel with a zero colour counts as empty.
        if ((outlineBuffer[index] & (-1 >>> 8)) == 0) {
            outlineBuffer[index] = -16777216;
        }
    }
}
