// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line text box (typing, backspace, cursor keys).
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the max length; the listener hears it. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        method_1872(false);
        onChanged();
    }

    /** getText. */
    public String method_1882() { return text; }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** setMaxLength: a longer text is cut. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
        cursor = Math.min(cursor, text.length());
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** setCursorToEnd / setCursorToStart. */
    public void method_1872(boolean shift) { cursor = text.length(); }
    public void method_1870(boolean shift) { cursor = 0; }

    /** setCursor. */
    public void method_1875(int cursor, boolean shift) { this.cursor = Math.max(0, Math.min(text.length(), cursor)); }

    /** setEditable. */
    public void method_1888(boolean editable) { this.editable = editable; }

    /** write: inserts at the cursor, as much as fits. */
    public void method_1867(String s) {
        StringBuilder clean = new StringBuilder();
        for (char c : s.toCharArray()) if (isValidChar(c)) clean.append(c);
        int room = maxLength - text.length();
        if (room <= 0) return;
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        if (add.isEmpty()) return;
        text = text.substring(0, cursor) + add + text.substring(cursor);
        cursor += add.length();
        onChanged();
    }

    private static boolean isValidChar(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** isActive: shown, focused and editable. */
    public boolean method_20315() { return field_22764 && method_25370() && editable; }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!method_20315()) return false;
        if (isValidChar(chr)) {
            method_1867(Character.toString(chr));
            return true;
        }
        return false;
    }

    /**
     * Handles only editing and cursor keys, and other keys fall to default; the real widget also
     * handles Ctrl shortcuts such as select all, copy, cut and paste.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_20315()) return false;
        switch (keyCode) {
            case 259: // backspace
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    onChanged();
                }
                return true;
            case 261: // delete
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    onChanged();
                }
                return true;
            case 262: cursor = Math.min(text.length(), cursor + 1); return true;
            case 263: cursor = Math.max(0, cursor - 1); return true;
            case 268: cursor = 0; return true;
            case 269: cursor = text.length(); return true;
            default: return false;
        }
    }

    /** A click puts the cursor under the mouse. */
    @Override public void method_25348(double mouseX, double mouseY) {
        // Uses one fixed width per character and no scroll offset, while the real widget measures
        // the drawn text with its renderer.
        int i = (int) ((mouseX - method_46426() - 4) / class_327.STANDIN_CHAR_WIDTH);
        cursor = Math.max(0, Math.min(text.length(), i));
    }

    /** No click sound for a text box. */
    @Override public void method_25354(class_1144 soundManager) {}

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xFF000000);
        int tx = method_46426() + 4;
        int ty = method_46427() + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(textRenderer, placeholder, tx, ty, 0x707070, true);
        } else {
            // Draws from the first character, cut to the box width, with no cursor; the real
            // widget scrolls to keep the cursor in view and draws it.
            context.method_51433(textRenderer, textRenderer.method_27523(text, field_22758 - 8), tx, ty, 0xE0E0E0, true);
        }
    }

    @Override public String standinKind() { return "text"; }
    @Override public String standinValue() { return text; }
}
