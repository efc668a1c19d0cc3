// Stand-in for Minecraft's PressableWidget (intermediary class_4264): a widget pressed by clicking it or by Enter/Space.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress. */
    public abstract void method_25306();

    @Override public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            if (class_310.method_1551() != null) method_25354(class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }

    /**
     * Draws only the message text, where Minecraft's pressable widget also draws its button
     * background.
     */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        standinDrawMessage(context);
    }
}
