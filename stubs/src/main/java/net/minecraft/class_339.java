// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a widget with a box, a message, and click handling.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    protected int field_22758;          // width
    protected int field_22759;          // height
    private int x;
    private int y;
    private class_2561 message;
    protected boolean field_22762;      // hovered
    public boolean field_22763 = true;  // active
    public boolean field_22764 = true;  // visible
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** Draws the message centred in the box. */
    protected void standinDrawMessage(class_332 context) {
        class_327 tr = class_310.method_1551() != null ? class_310.method_1551().field_1772 : new class_327();
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF404040);
        context.method_27534(tr, message, x + field_22758 / 2, y + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** setMessage / getMessage. */
    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }

    /** getX / getY / getWidth / getHeight. */
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return field_22758; }
    public int method_25364() { return field_22759; }

    /** setX / setY / setPosition / setWidth. */
    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    public void method_25358(int width) { this.field_22758 = width; }

    /** isHovered. */
    public boolean method_49606() { return field_22762; }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && field_22764 && method_25351(button) && method_25361(mouseX, mouseY)) {
            // With no client instance the click is silent here. Minecraft always plays it through
            // the client's sound manager.
            if (class_310.method_1551() != null) method_25354(class_310.method_1551().method_1483());
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        if (method_25351(button)) {
            method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (method_25351(button)) {
            method_25349(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    /** isValidClickButton: the left button. */
    protected boolean method_25351(int button) { return button == 0; }

    /** clicked: active, visible and inside the box. */
    protected boolean method_25361(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override public boolean method_25405(double mouseX, double mouseY) { return method_25361(mouseX, mouseY); }

    /** onClick / onRelease / onDrag. */
    public void method_25348(double mouseX, double mouseY) {}
    public void method_25357(double mouseX, double mouseY) {}
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {}

    /** playDownSound: the UI click. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    /** For the stand-in game's widget list: the widget's kind (button, cycle, slider, text, editbox). */
    public String standinKind() { return "widget"; }

    /** For the stand-in game's widget list: the widget's value, or null when it has none beyond its label. */
    public String standinValue() { return null; }

    /** Centre of the box, where the stand-in game clicks. */
    public double standinCenterX() { return x + field_22758 / 2.0; }
    public double standinCenterY() { return y + field_22759 / 2.0; }

    @Override public String toString() {
        return standinKind() + " '" + (message == null ? "" : message.getString()) + "'" + (standinValue() == null ? "" : " = " + standinValue());
    }
}
