// Stand-in for Minecraft's SliderWidget (intermediary class_357): a 0..1 slider set by click or drag position and arrow keys.
package net.minecraft;

import java.util.Locale;

public abstract class class_357 extends class_339 {
    protected double field_22753;   // value

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage. */
    protected abstract void method_25346();

    /** applyValue. */
    protected abstract void method_25344();

    @Override public void method_25348(double mouseX, double mouseY) { method_25345(mouseX); }

    @Override protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        method_25345(mouseX);
    }

    /** The click is heard on release, not on press. */
    @Override public void method_25354(class_1144 soundManager) {}

    @Override public void method_25357(double mouseX, double mouseY) {
        // With no client instance this is silent. Minecraft always plays it.
        if (class_310.method_1551() != null) super.method_25354(class_310.method_1551().method_1483());
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263 || keyCode == 262) {
            float step = keyCode == 263 ? -1.0f : 1.0f;
            method_25347(field_22753 + step / (field_22758 - 8));
            return true;
        }
        return false;
    }

    /** setValueFromMouse. */
    private void method_25345(double mouseX) {
        method_25347((mouseX - (method_46426() + 4)) / (field_22758 - 8));
    }

    /** setValue: clamps to 0..1; applies and updates the label when it changed. */
    public void method_25347(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        standinDrawMessage(context);
    }

    @Override public String standinKind() { return "slider"; }
    @Override public String standinValue() { return String.format(Locale.ROOT, "%.3f", field_22753); }
}
