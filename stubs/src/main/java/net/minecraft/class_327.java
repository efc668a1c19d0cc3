// Stand-in for Minecraft's TextRenderer (intermediary class_327): text measuring, 6 pixels a character, 9 pixels a line.
package net.minecraft;

public class class_327 {
    /** fontHeight. */
    public final int field_2000 = 9;

    /** Pixels per character (formatting codes take none). */
    public static final int STANDIN_CHAR_WIDTH = 6;

    /** getWidth. */
    public int method_1727(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            n++;
        }
        // Every character is 6 wide; Minecraft's font gives glyphs their own widths.
        return n * STANDIN_CHAR_WIDTH;
    }

    /** getWidth (text). */
    public int method_27525(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /** trimToWidth: the longest start of the text that fits. */
    public String method_27523(String text, int maxWidth) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { out.append(c).append(text.charAt(++i)); continue; }
            if (Character.isLowSurrogate(c)) { out.append(c); continue; }
            if (w + STANDIN_CHAR_WIDTH > maxWidth) break;
            w += STANDIN_CHAR_WIDTH;
            out.append(c);
        }
        return out.toString();
    }
}
