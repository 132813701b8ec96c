import javax.microedition.lcdui.Font;

public final class TextWrapper {
    private static boolean isAlnum(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean contains(char c, char[] list) {
        for (int i = 0; i < list.length; ++i) {
            if (list[i] == c) {
                return true;
            }
        }
        return false;
    }

    private static int findBreakOffset(String text, int pos, int minStart) {
        int pivot = pos;
        if (isAlnum(text.charAt(pos))) {
            int cursor = pos - 1;
            char c;
            while (true) {
                c = text.charAt(cursor);
                if (c == '\n' || (!isAlnum(c) && c != '\u0001')) {
                    break;
                }
                if (--cursor <= minStart) {
                    break;
                }
            }
            if (cursor > minStart && c != '\n') {
                return pos - (cursor + 1);
            }
        }

        return 0;
    }

    static String wrapText(String text, PackedSprite font, int maxWidth, boolean replaceBreaks) {
        return wrapTextWithFont(text, font, maxWidth, replaceBreaks, null);
    }

    static String wrapTextWithFont(String input, PackedSprite font, int maxWidth, boolean replaceBreaks, Font customFont) {
        if (input == null) {
            return null;
        }

        int[] breakPositions = new int[50];
        StringBuffer result = new StringBuffer(input);
        int breakCount = 0;
        int lineWidth = 0;

        try {
            if (replaceBreaks) {
                for (int i = result.length() - 1; i >= 0; --i) {
                    if (result.charAt(i) == '\n') {
                        result.setCharAt(i, ' ');
                    } else if (result.charAt(i) == '\r') {
                        result.setCharAt(i, '\n');
                    }
                }
            }

            for (int pos = 0; pos < result.length(); ++pos) {
                char ch = result.charAt(pos);

                if (ch == '\n') {
                    lineWidth = 0;
                    continue;
                }

                if (ch == '\u0001') {
                    ++pos;
                    continue;
                }

                int charWidth = (customFont != null)
                        ? customFont.getHeight()
                        : (font != null ? font.getCharWidth(ch) : PackedSprite.lineGap);
                lineWidth += charWidth;

                if (lineWidth < maxWidth) {
                    continue;
                }

                if (breakCount >= breakPositions.length) {
                    break;
                }

                boolean isActionKey = ch <= 255
                        ? contains(ch, new char[]{})
                        : contains(ch, new char[]{});

                if (isActionKey) {
                    if (pos > 2 && result.charAt(pos - 2) == '\u0001') {
                        pos -= 2;
                    }
                    --pos;
                }

                int lastBreak = (breakCount > 0) ? breakPositions[breakCount - 1] : 0;
                pos -= findBreakOffset(result.toString(), pos, lastBreak);

                if (result.charAt(pos) == ' ') {
                    result.setCharAt(pos, '\n');
                } else {
                    breakPositions[breakCount++] = pos--;
                }

                lineWidth = 0;
            }

            for (int i = breakCount - 1; i >= 0; --i) {
                if (breakPositions[i] < result.length()) {
                    result.insert(breakPositions[i], '\n');
                }
            }

            return result.toString();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("fitToFixedWidth: ").append(ex).toString());
            return null;
        }
    }

    static int parseIntAfter(String source, String keyword) {
        int result = -1;

        try {
            int index = source.indexOf(keyword);
            int start = index + keyword.length();
            int end = start;

            while (end < source.length()) {
                char c = source.charAt(end);
                if (!(c >= '0' && c <= '9')) {
                    break;
                }
                end++;
            }

            String valueStr = source.substring(start, end);
            result = Integer.parseInt(valueStr);
        } catch (Exception ex) {
        }

        return result;
    }
}
