final class ChannelAdjuster {
    static int adjustChannel(int color, int shift, boolean up) {
        int channel = (color >> shift) & 0xFF;
        if (up) {
            if (channel + 8 <= 255) channel += 8;
        } else {
            if (channel >= 8) channel -= 8;
        }
        return channel << shift;
    }
}
