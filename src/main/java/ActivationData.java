/*
 * Holds the game's activation state as static fields: a small system font with its line height,
 * text fields, message and command-label tables, screen layouts, and a one-byte record kept in the
 * "HTTP" record store. saveData writes recordData as record 1, and loadData reads it back when the
 * store exists. appendPrice turns priceCode into a price of 0, 8 or 10 and appends it to a buffer.
 * advanceCycle runs once per cycle and tracks ten key sequences against Game.keyPressed, reporting
 * a finished one through completedSequence.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class ActivationData {
    static Font font;
    /**
     * Face 0, style 0 and size 8 are the system face, plain style and small size; fontHeight is
     * read from this font once, when the class loads.
     */
    static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    static String text;
    static String title;
    static String summary;
    static String priceCode;
    static String detail;
    private static String recordStoreName = "HTTP";
    static final String[] messages = {"\u6fc0\u6d3b\u672c\u6e38\u620f\u9700", "\u7f51\u7edc\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01", "\u672c\u6b3e\u6e38\u620f\u514d\u8d39\u3002\u6fc0\u6d3b\u672c\u6e38\u620f\u97000\u5143\u3002", "\u6210\u529f\u6fc0\u6d3b\uff0c\u6210\u529f\u6263\u8d39", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u9519\u8bef\u4ee3\u7801\uff1a", "\u6fc0\u6d3b\u540e\u4e0d\u518d\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002", "\u672c\u6b21\u6fc0\u6d3b\u514d\u8d39\u3002", "\u6fc0\u6d3b\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\u3002", "\u60a8\u8fd8\u6ca1\u6709\u8ba2\u8d2d\u8be5\u5957\u9910\uff0c\u8bf7\u5411\u4e2d\u56fd\u79fb\u52a8\u8ba2\u8d2d\u3002", "\u60a8\u7684\u624b\u673a\u5df2\u6b20\u8d39\u3002", "\u60a8\u4e0d\u662f\u4e2d\u56fd\u79fb\u52a8\u5ba2\u6237\u3002", "\u51fa\u73b0\u7f51\u7edc\u5f02\u5e38\u3002", "\u7cfb\u7edf\u7e41\u5fd9\uff01", "\u7cfb\u7edf\u5f02\u5e38\uff01", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01"};
    static final String[] commandLabels = {"\u786e\u5b9a", "\u8fde\u63a5", "\u9000\u51fa"};
    static final int[][] screenLayouts = {new int[]{0, 1, 2}, new int[]{1, -1, -1}, new int[]{4, -1, 2}, new int[]{3, 0, -1}, new int[]{7, 0, -1}};
    /**
     * Holds a single byte until loadData replaces it with the stored record.
     */
    static byte[] recordData = new byte[1];
    static int operationState = 0;
    static int selectedActionIndex;
    /**
     * Stays -1 until a sequence is fully entered, then keeps that sequence's index.
     */
    static int completedSequence = -1;
    private static int[][] keySequences;
    /**
     * Keeps one progress counter per sequence, with the array sized from keySequences, which is
     * assigned in the same expression. Every sequence ends with key 16384.
     */
    private static int[] sequenceProgress = new int[(keySequences = new int[][]{new int[]{1024, 16384}, new int[]{4096, 16384}, new int[]{8192, 16384}, new int[]{1024, 1024, 16384}, new int[]{1024, 4096, 16384}, new int[]{1024, 8192, 16384}, new int[]{4096, 1024, 16384}, new int[]{4096, 4096, 16384}, new int[]{4096, 8192, 16384}, new int[]{8192, 1024, 16384}}).length];
    static boolean activated = false;
    // the order's status code, and 6 (granted) or 7 (refused or failed) once the order is done
    static int index;
    static int mode;

    static void saveData() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // The first record added to a store gets id 1, so this overwrites that record once it
            // exists instead of adding another.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, recordData, 0, recordData.length);
            } else {
                recordStore.addRecord(recordData, 0, recordData.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    static void loadData() {
        RecordStore recordStore = null;
        try {
            // With create set to false, a missing store throws, and recordData keeps its current
            // value.
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            if (recordStore.getNumRecords() > 0) {
                recordData = recordStore.getRecord(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    static StringBuffer appendPrice(StringBuffer stringBuffer) {
        // Any code other than the two listed gives 10. For example, "110221069000" appends 8
        // followed by the suffix string.
        int price = 10;
        if ("110221068000".equals(priceCode)) {
            price = 0;
        } else if ("110221069000".equals(priceCode)) {
            price = 8;
        }
        return stringBuffer.append(price).append("\u5143\u3002");
    }

    // Advances each key sequence on a matching key; a fully entered sequence is stored in completedSequence.
    public static void advanceCycle() {
        for (int index = 0; index < keySequences.length; index++) {
            // This is the key that sequence expects next. Example: for sequence 0, pressing 1024
            // and then 16384 raises progress to 2, which equals the length, so completedSequence
            // becomes 0 and progress restarts.
            int key = keySequences[index][sequenceProgress[index]];
            if (Game.keyPressed(key)) {
                sequenceProgress[index] = sequenceProgress[index] + 1;
                if (sequenceProgress[index] >= keySequences[index].length) {
                    completedSequence = index;
                    sequenceProgress[index] = 0;
                }
            } else if (Game.keyPressed(-1)) {
                sequenceProgress[index] = 0;
            }
        }
    }
}
