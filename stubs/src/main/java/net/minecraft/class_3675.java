// Stand-in for Minecraft's InputUtil (intermediary class_3675): key types, keys, and which keys are held down.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> DOWN_KEYS = new HashSet<>();
    private static final Set<Integer> DOWN_BUTTONS = new HashSet<>();

    /** isKeyPressed: answers from the key state the stand-in game sets (the window handle is not needed). */
    public static boolean method_15987(long handle, int code) {
        // The handle is ignored here; Minecraft asks GLFW about the key on that window.
        synchronized (DOWN_KEYS) { return DOWN_KEYS.contains(code); }
    }

    /** fromKeyCode: a keyboard key by its GLFW key code. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        // scanCode is ignored here, so key code -1 gives keyboard key -1; Minecraft then builds a
        // scancode key from scanCode.
        return class_307.field_1668.method_1447(keyCode);
    }

    /** Stand-in game: records a key (or, for MOUSE, a mouse button) as held or released. */
    public static void standinSetDown(class_307 type, int code, boolean down) {
        Set<Integer> set = type == class_307.field_1672 ? DOWN_BUTTONS : DOWN_KEYS;
        synchronized (DOWN_KEYS) { if (down) set.add(code); else set.remove(code); }
    }

    /** Stand-in game: whether a mouse button is held. */
    public static boolean standinButtonDown(int button) {
        synchronized (DOWN_KEYS) { return DOWN_BUTTONS.contains(button); }
    }

    /** Stand-in for InputUtil.Type (intermediary class_3675$class_307). */
    public enum class_307 {
        field_1668("key.keyboard"),   // KEYSYM
        field_1671("scancode"),       // SCANCODE
        field_1672("key.mouse");      // MOUSE

        private final String prefix;

        class_307(String prefix) { this.prefix = prefix; }

        /** createFromCode. */
        public class_306 method_1447(int code) { return new class_306(this, code); }

        public String standinPrefix() { return prefix; }
    }

    /** Stand-in for InputUtil.Key (intermediary class_3675$class_306): a key or button of a type. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) { this.type = type; this.code = code; }

        /** getCategory. */
        public class_307 method_1442() { return type; }

        /** getCode. */
        public int method_1444() { return code; }

        /** The key's shown name: "Z", "Tab", "Left Alt", "`", "Left Button", ... */
        public String standinName() {
            if (type == class_307.field_1672) {
                switch (code) {
                    case 0: return "Left Button";
                    case 1: return "Right Button";
                    case 2: return "Middle Button";
                    default: return "Button " + (code + 1);
                }
            }
            if (code >= 65 && code <= 90) return String.valueOf((char) code);
            if (code >= 48 && code <= 57) return String.valueOf((char) code);
            switch (code) {
                case 32: return "Space";
                case 96: return "`";
                case 258: return "Tab";
                case 256: return "Escape";
                case 257: return "Enter";
                case 259: return "Backspace";
                case 340: return "Left Shift";
                case 341: return "Left Control";
                case 342: return "Left Alt";
                case 344: return "Right Shift";
                case 345: return "Right Control";
                case 346: return "Right Alt";
                case 262: return "Right Arrow";
                case 263: return "Left Arrow";
                case 264: return "Down Arrow";
                case 265: return "Up Arrow";
                default: return "Key " + code;
            }
        }

        @Override public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }
        @Override public int hashCode() { return type.hashCode() * 31 + code; }
        @Override public String toString() { return type.standinPrefix() + "." + code; }
    }
}
