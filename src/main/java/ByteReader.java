/**
 * Reads unsigned bytes and big-endian 32-bit ints from a byte array, advancing one shared
 * position; reading past the end throws.
 */
public final class ByteReader {
    int position;
    byte[] data;

    public ByteReader(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public final int readByte() {
        return this.data[this.position++] & 255;
    }

    public final int readInt() {
        return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
    }
}
