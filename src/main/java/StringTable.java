public final class StringTable {
    static byte[][] data = new byte[1][];
    static short[][] offsets = new short[1][];

    // Offsets hold each entry's end position; the last byte of every entry is left out.
    static String getString(int table, int index) {
        if (index >= 0 && index < offsets[table].length) {
            // Masking with 65535 reads offsets as unsigned, allowing tables up to 65535 bytes.
            int start = index == 0 ? 0 : offsets[table][index - 1] & 65535;
            int length = (offsets[table][index] & 65535) - start - 1;
            if (length != 0) {
                try {
                    return new String(data[table], start, length, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            return "";
        }
        return "";
    }
}
