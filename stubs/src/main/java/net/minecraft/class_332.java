// Stand-in for Minecraft's DrawContext (intermediary class_332): records the text and items drawn (and counts fills) instead of drawing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;

    /** What was drawn, in order: "x y text" for text, "x y [item ID xN]" for items, "x y [skin TEXTURE]" for heads. */
    public final List<String> drawn = new ArrayList<>();
    /** How many rectangles were filled and bordered. */
    public int fills;
    public int borders;

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    /** getMatrices. */
    public class_4587 method_51448() { return matrices; }

    /** getVertexConsumers. */
    public class_4597.class_4598 method_51450() { return vertexConsumers; }

    /** getScaledWindowWidth / getScaledWindowHeight. */
    public int method_51421() { return client.method_22683().method_4486(); }
    public int method_51443() { return client.method_22683().method_4502(); }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }

    /** drawBorder. */
    public void method_49601(int x, int y, int width, int height, int color) { borders++; }

    /** drawCenteredTextWithShadow (string). */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow (text). */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        method_51433(textRenderer, s, centerX - textRenderer.method_1727(s) / 2, y, color, true);
    }

    /** drawTextWithShadow (string): returns the x after the text. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow (text). */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    /** drawText (string): records "x y text" at the transformed position; returns the x after the text. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        standinRecord(x, y, text);
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawText (text). */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    /** drawItem: records "x y [item ID xN]". */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        String id = String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
        int count = stack.method_7947();
        standinRecord(x, y, "[item " + id + (count != 1 ? " x" + count : "") + "]");
    }

    /** drawTooltip: one line recorded per text line, beside the mouse. */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        // Lines sit at fixed offsets from the mouse; Minecraft moves the tooltip to keep it on
        // screen.
        int ty = y - 12;
        for (class_2561 line : lines) {
            standinRecord(x + 12, ty, line.getString());
            ty += 10;
        }
    }

    /** Records one drawn entry at a position taken through the current matrix. */
    public void standinRecord(int x, int y, String what) {
        Vector3f p = matrices.method_23760().method_23761().transformPosition(x, y, 0f, new Vector3f());
        drawn.add(Math.round(p.x()) + " " + Math.round(p.y()) + " " + what);
    }
}
