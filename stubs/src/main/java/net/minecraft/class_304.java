// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named binding to one key, held state and counted presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        synchronized (BY_ID) { BY_ID.put(translationKey, this); }
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** isPressed: the bound key is held. */
    public boolean method_1434() { return pressed; }

    /** wasPressed: consumes one counted press; false when none is left. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed. */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** getBoundKeyLocalizedText: the bound key's name, e.g. "Tab". */
    public class_2561 method_16007() { return class_2561.method_43470(boundKey.standinName()); }

    /** getTranslationKey: the binding's id, e.g. key.avm_staff.ride_staff. */
    public String method_1431() { return translationKey; }

    /** getCategory. */
    public String method_1423() { return category; }

    /** getDefaultKey. */
    public class_3675.class_306 method_1429() { return defaultKey; }

    /** setBoundKey. */
    public void method_1422(class_3675.class_306 key) { this.boundKey = key; }

    /** The bound key (type and GLFW code), for the stand-in game. */
    public class_3675.class_306 standinBoundKey() { return boundKey; }

    @Override public int compareTo(class_304 o) {
        // Raw strings here; Minecraft ranks categories in a fixed order and compares translated
        // names.
        int c = category.compareTo(o.category);
        return c != 0 ? c : translationKey.compareTo(o.translationKey);
    }

    @Override public String toString() { return translationKey + "=" + boundKey.standinName(); }

    /** setKeyPressed: every binding on that key follows its held state. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        // All bindings on the key follow; Minecraft maps each key to one binding, updating only
        // that.
        for (class_304 k : standinAll()) if (k.boundKey.equals(key)) k.method_23481(pressed);
    }

    /** onKeyPressed: every binding on that key counts one press. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 k : standinAll()) if (k.boundKey.equals(key)) k.timesPressed++;
    }

    /** updatePressedStates: every binding takes the held state of its key again (after a screen closed). */
    public static void method_1424() {
        for (class_304 k : standinAll()) {
            class_3675.class_306 key = k.boundKey;
            // Mouse buttons are read too; Minecraft refreshes only keyboard bindings here.
            boolean down = key.method_1442() == class_3675.class_307.field_1672
                ? class_3675.standinButtonDown(key.method_1444())
                : class_3675.method_15987(0L, key.method_1444());
            k.method_23481(down);
        }
    }

    /** Stand-in game: a keyboard key (GLFW code) goes down or up, as the window's key callback would report it. */
    public static void standinKey(int glfwKey, boolean down) {
        standinInput(class_3675.class_307.field_1668, glfwKey, down);
    }

    /** Stand-in game: a mouse button (GLFW button number: 0 left, 1 right) goes down or up. */
    public static void standinMouse(int button, boolean down) {
        standinInput(class_3675.class_307.field_1672, button, down);
    }

    private static void standinInput(class_3675.class_307 type, int code, boolean down) {
        class_3675.standinSetDown(type, code, down);
        class_3675.class_306 key = type.method_1447(code);
        if (down) method_1420(key);
        method_1416(key, down);
    }

    /** Every binding created so far, in creation order. */
    public static Collection<class_304> standinAll() {
        synchronized (BY_ID) { return Collections.unmodifiableList(new ArrayList<>(BY_ID.values())); }
    }

    /** The binding with that id (translation key), or null. */
    public static class_304 standinById(String id) {
        synchronized (BY_ID) { return BY_ID.get(id); }
    }

    /** Bindings on one key. */
    public static List<class_304> standinOnKey(class_3675.class_306 key) {
        List<class_304> out = new ArrayList<>();
        for (class_304 k : standinAll()) if (k.boundKey.equals(key)) out.add(k);
        return out;
    }
}
