// Stand-in for Minecraft's SimpleOption (intermediary class_7172): one option value of the game options.
package net.minecraft;

public class class_7172<T> {
    private final String key;
    /**
     * Takes any value it is given, with no validation or change callback, unlike Minecraft's
     * option.
     */
    private T value;

    public class_7172(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /** getValue. */
    public T method_41753() { return value; }

    /** setValue. */
    public void method_41748(T value) { this.value = value; }

    @Override public String toString() { return key + "=" + value; }
}
