// Stand-in for Minecraft's EditBoxWidget (intermediary class_7529): a multi-line text box (Enter makes a new line).
package net.minecraft;

import java.util.function.Consumer;

/**
 * Typed text always goes at the end and Backspace only drops the last character; Minecraft's
 * EditBoxWidget edits at a cursor with selection, and also handles arrows, Home, End and Ctrl
 * shortcuts, which here return false.
 */
public class class_7529 extends class_339 {
    private final class_327 textRenderer;
    private final class_2561 placeholder;
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private Consumer<String> changeListener = s -> {};

    public class_7529(class_327 textRenderer, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
        this.placeholder = placeholder;
    }

    /** setMaxLength. */
    public void method_44402(int maxLength) {
        if (maxLength < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        this.maxLength = maxLength;
    }

    /** setText: cut to the max length; the listener hears it. */
    public void method_44400(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changeListener.accept(this.text);
    }

    /** getText. */
    public String method_44405() { return text; }

    /** setChangeListener. */
    public void method_44401(Consumer<String> listener) { this.changeListener = listener; }

    private void insert(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        String add = s.length() > room ? s.substring(0, room) : s;
        if (add.isEmpty()) return;
        text = text + add;
        changeListener.accept(text);
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !method_25370()) return false;
        if (chr != '\u00a7' && chr >= ' ' && chr != 127) {
            insert(Character.toString(chr));
            return true;
        }
        return false;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) return false;
        switch (keyCode) {
            case 257: case 335: insert("\n"); return true;
            case 259:
                if (!text.isEmpty()) {
                    text = text.substring(0, text.length() - 1);
                    changeListener.accept(text);
                }
                return true;
            default: return false;
        }
    }

    /** No click sound for a text box. */
    @Override public void method_25354(class_1144 soundManager) {}

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xFF000000);
        int tx = method_46426() + 4;
        int ty = method_46427() + 4;
        if (text.isEmpty() && !method_25370()) {
            for (String line : placeholder.getString().split("\n", -1)) {
                context.method_51433(textRenderer, line, tx, ty, 0x707070, false);
                ty += textRenderer.field_2000;
            }
            return;
        }
        for (String line : text.split("\n", -1)) {
            if (ty + textRenderer.field_2000 > method_46427() + field_22759) break;
            // Long lines are cut to the box width and drawing stops at the bottom, where Minecraft
            // wraps them and scrolls.
            context.method_51433(textRenderer, textRenderer.method_27523(line, field_22758 - 8), tx, ty, 0xE0E0E0, false);
            ty += textRenderer.field_2000;
        }
    }

    @Override public String standinKind() { return "editbox"; }
    @Override public String standinValue() { return text.replace("\n", "\\n"); }
}
