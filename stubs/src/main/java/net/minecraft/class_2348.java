// Stand-in for Minecraft's SimpleDefaultedRegistry (intermediary class_2348).
package net.minecraft;

public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_12829(defaultId);
    }

    @Override
    public class_2960 method_10137() { return defaultId; }

    private T defaultValue() {
        return super.method_10223(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id == null ? defaultId : id;
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = super.method_10223(id);
        return value == null ? defaultValue() : value;
    }

    @Override
    public int method_10206(T value) {
        int raw = super.method_10206(value);
        T def = defaultValue();
        return raw == -1 && def != null ? super.method_10206(def) : raw;
    }

    @Override
    public T method_10200(int index) {
        T value = super.method_10200(index);
        return value == null ? defaultValue() : value;
    }
}
