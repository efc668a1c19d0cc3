// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a button that runs its action when pressed.
package net.minecraft;

/**
 * Unlike Minecraft's ButtonWidget, neither the constructor nor the builder takes a narration
 * supplier or tooltip, though the builder's default 150 by 20 size matches Minecraft's.
 */
public class class_4185 extends class_4264 {
    protected final class_4241 field_22767;   // onPress

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
    }

    @Override public void method_25306() { field_22767.onPress(this); }

    /** builder. */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override public String standinKind() { return "button"; }

    /** Stand-in for ButtonWidget.PressAction (intermediary class_4185$class_4241). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder (intermediary class_4185$class_7840). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** position. */
        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }

        /** width. */
        public class_7840 method_46432(int width) { this.width = width; return this; }

        /** size. */
        public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }

        /** dimensions. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            return method_46433(x, y).method_46437(width, height);
        }

        /** build. */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
