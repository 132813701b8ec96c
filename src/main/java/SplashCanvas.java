import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends FullCn implements Runnable {
    private int frameDelay;
    private long totalDuration;
    private long elapsed;
    public static MIDlet midlet;
    private Image splashImage;

    private static final byte DATA_FORMAT_VERSION = 2;
    private static final int READER_BUFFER_SIZE = 1024;

    private byte version;
    private final byte[] sbox;
    private int rc4I;
    private int rc4J;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long byteCount;
    private int blockLen;
    private byte[] block;
    private int[] schedule;

    private static String[] strings;
    public static int[] keyTable;
    private int keyIndex;

    private final void rc4Setup(byte[] key) {
        int i;
        for (i = 0; i < 256; ++i) {
            sbox[i] = (byte) i;
        }

        i = 0;
        for (int keyPos = 0; keyPos < 256; ++keyPos) {
            i = (i + sbox[keyPos] + key[keyPos % key.length]) & 0xFF;
            byte tmp = sbox[keyPos];
            sbox[keyPos] = sbox[i];
            sbox[i] = tmp;
        }

        rc4I = 0;
        rc4J = 0;
    }

    private final void rc4Process(byte[] data, int offset, int length) {
        rc4Transform(data, offset, data, offset, length);
    }

    private final void rc4Transform(byte[] input, int inOffset,
            byte[] output, int outOffset, int length) {
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < length; ++n) {
            i = (i + 1) & 0xFF;
            j = (j + sbox[i]) & 0xFF;
            byte tmp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = tmp;
            output[outOffset + n] = (byte) (input[inOffset + n] ^ sbox[(sbox[i] + sbox[j]) & 0xFF]);
        }
        rc4I = i;
        rc4J = j;
    }

    private final void sha1Reset() {
        sha1H0 = 0x67452301;
        sha1H1 = 0xEFCDAB89;
        sha1H2 = 0x98BADCFE;
        sha1H3 = 0x10325476;
        sha1H4 = 0xC3D2E1F0;
        byteCount = 0L;
        blockLen = 0;
        block = new byte[64];
        schedule = new int[80];
    }

    private final void sha1Update(byte[] data, int offset, int length) {
        if (blockLen > 0) {
            int remaining = 64 - blockLen;
            if (length >= remaining) {
                System.arraycopy(data, offset, block, blockLen, remaining);
                sha1Block(block, 0);
                blockLen = 0;
                offset += remaining;
                length -= remaining;
            }
        }

        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }

        if (length > 0) {
            System.arraycopy(data, offset, block, blockLen, length);
            blockLen += length;
        }
    }

    private final byte[] sha1Digest() {
        byte[] result = new byte[20];
        sha1Finish(result, 0);
        return result;
    }

    private final void sha1Finish(byte[] out, int outOffset) {
        if (block != null) {
            int i = blockLen;
            long totalBits = byteCount + ((long) i << 3);
            block[i++] = (byte) 0x80;

            if (i > 56) {
                while (i < 64) {
                    block[i++] = 0;
                }
                sha1Block(block, 0);
                i = 0;
            }

            while (i < 56) {
                block[i++] = 0;
            }

            writeInt(block, 56, (int) (totalBits >> 32));
            writeInt(block, 60, (int) totalBits);

            sha1Block(block, 0);
            block = null;
            schedule = null;
        }

        writeInt(out, outOffset, sha1H0);
        writeInt(out, outOffset + 4, sha1H1);
        writeInt(out, outOffset + 8, sha1H2);
        writeInt(out, outOffset + 12, sha1H3);
        writeInt(out, outOffset + 16, sha1H4);
    }

    private final void sha1Block(byte[] data, int off) {
        int[] w = schedule;

        for (int t = 0; t < 16; ++t) {
            w[t] = (data[off] << 24)
                    | ((data[off + 1] & 0xFF) << 16)
                    | ((data[off + 2] & 0xFF) << 8)
                    | (data[off + 3] & 0xFF);
            off += 4;
        }

        for (int t = 16; t < 80; ++t) {
            int v = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = (v << 1) | (v >>> 31);
        }

        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;
        int t = 0;

        while (t < 20) {
            int f = (b & c) | (~b & d);
            int temp = ((a << 5) | (a >>> 27)) + f + e + w[t] + 0x5A827999;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            ++t;
        }

        while (t < 40) {
            int f = b ^ c ^ d;
            int temp = ((a << 5) | (a >>> 27)) + f + e + w[t] + 0x6ED9EBA1;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            ++t;
        }

        while (t < 60) {
            int f = (b & c) | (b & d) | (c & d);
            int temp = ((a << 5) | (a >>> 27)) + f + e + w[t] - 0x70E44324;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            ++t;
        }

        while (t < 80) {
            int f = b ^ c ^ d;
            int temp = ((a << 5) | (a >>> 27)) + f + e + w[t] - 0x359D3E2A;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            ++t;
        }

        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        byteCount += 512L;
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    public SplashCanvas() {
        version = DATA_FORMAT_VERSION;
        sbox = new byte[256];
        keyIndex = 0;
    }

    public SplashCanvas(MIDlet app) {
        version = DATA_FORMAT_VERSION;
        sbox = new byte[256];
        keyIndex = 0;
        frameDelay = 50;
        totalDuration = 2000L;
        elapsed = 0;
        midlet = app;
        loadImage();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public static Displayable getOtherDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null :
               (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas ? null :
                Display.getDisplay(midlet).getCurrent());
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void run() {
        while (elapsed <= totalDuration) {
            if (isShown()) {
                long frameStart = System.currentTimeMillis();
                updateKeyTable();
                repaint();
                serviceRepaints();
                long frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - (int) frameTime);
                    } catch (Exception e) {
                    }
                    elapsed += (frameDelay - (int) frameTime);
                } else {
                    elapsed += frameDelay;
                }
            } else {
                // waits for the display to show the splash instead of spinning
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception e) {
                }
            }
        }

        onStop();
        try {
            launchGame();
        } catch (Exception e) {
        }
    }

    private final void onStop() {
    }

    private final void loadImage() {
        try {
            InputStream inputStream = decodeString("").getClass().getResourceAsStream(decodeString(strings[0]));
            byte[] data = readEncrypted(inputStream);
            splashImage = Image.createImage(data, 0, data.length);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final byte[] readEncrypted(InputStream input) {
        byte[] buffer = new byte[READER_BUFFER_SIZE];
        int bytesRead = -1;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }

            byte[] secretKey = new byte[16];
            System.arraycopy(decodeString(strings[2]).getBytes(), 0, secretKey, 0, 8);
            System.arraycopy(decodeString(strings[1]).getBytes(), 0, secretKey, 8, 8);

            return decryptPayload(secretKey, output.toByteArray());
        } catch (Exception exception) {
            throw new RuntimeException(exception.toString());
        } finally {
            try {
                input.close();
            } catch (Exception e) {
            }
        }
    }

    // Decodes one key table entry per frame.
    private final void updateKeyTable() {
        if (keyIndex < 20) {
            keyTable[keyIndex] = decodeString(new StringBuffer().append("").append(
                    (char) keyTable[keyIndex]).toString()).charAt(0);
        }
        keyIndex++;
    }

    public final void launchGame() throws Exception {
        ((GloftBIAH) midlet).initInstance();
        ((GloftBIAH) midlet).resumeGame();
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xFFFFFF);
        if (splashImage != null) {
            graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    // Layout: version byte, 7 salt bytes, then an RC4 body holding
    // size, marker, data and a trailing 20-byte SHA-1 check value.
    private final byte[] decryptPayload(byte[] key, byte[] input) {
        int inputLength = input.length;

        if (inputLength < 36 || input[0] != version) {
            throw new IllegalArgumentException();
        }

        sha1Reset();
        sha1Update(input, 1, 7);
        sha1Update(key, 0, key.length);
        rc4Setup(sha1Digest());

        byte[] output = new byte[inputLength - 8];
        rc4Transform(input, 8, output, 0, output.length);

        sha1Reset();
        sha1Update(input, 0, 8);
        sha1Update(output, 0, output.length - 20);
        byte[] expectedHash = sha1Digest();

        for (int i = 0; i < expectedHash.length; ++i) {
            if (expectedHash[i] != output[output.length - 20 + i]) {
                throw new IllegalArgumentException();
            }
        }

        int size = readInt(output, 0);
        int marker = readInt(output, 4);
        byte[] result = new byte[size];

        if (marker == -1) {
            System.arraycopy(output, 8, result, 0, inputLength - 36);
            return result;
        }

        throw new IllegalArgumentException();
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    public static String decodeString(String encoded) {
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);

        char key = 0;
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (chars[i] - 1 ^ key++);
        }

        return new String(chars);
    }

    static {
        keyTable = new int[20];

        keyTable[0] = 1993181132;
        keyTable[1] = -638742154;
        keyTable[2] = -912819342;
        keyTable[3] = 784834692;
        keyTable[4] = -589401361;
        keyTable[5] = -1907448422;
        keyTable[6] = 1001336519;
        keyTable[7] = 2071119601;
        keyTable[8] = -2079195560;
        keyTable[9] = -1967466693;
        keyTable[10] = -438702703;
        keyTable[11] = -276557314;
        keyTable[12] = -309233971;
        keyTable[13] = -683954386;
        keyTable[14] = 1283095338;
        keyTable[15] = 714401241;
        keyTable[16] = -1796875795;
        keyTable[17] = 1188962213;
        keyTable[18] = 1018767963;
        keyTable[19] = 1278563109;

        strings = new String[]{
            "",
            "",
            ""
        };

        for (int i = 0; i < strings.length; ++i) {
            char[] chars = strings[i].toCharArray();

            for (int j = 0; j < chars.length; ++j) {
                int delta = 0;

                switch (j % 5) {
                    case 0:
                        delta = 48;
                        break;
                    case 1:
                        delta = 105;
                        break;
                    case 2:
                        delta = 50;
                        break;
                    case 3:
                        delta = 80;
                        break;
                    default:
                        delta = 53;
                }

                chars[j] = (char) (chars[j] ^ delta);
            }

            strings[i] = new String(chars);
            System.out.println("good");
        }
    }
}
