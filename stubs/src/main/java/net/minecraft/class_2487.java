// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named NBT elements.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * Keys iterate in insertion order here; Minecraft's compound is backed by a HashMap with no
     * such order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    /** put: returns the element it replaced, or null. */
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    /** putByte */
    public void method_10567(String key, byte value) { entries.put(key, class_2481.method_23233(value)); }

    /** putBoolean (stored as a byte) */
    public void method_10556(String key, boolean value) { method_10567(key, (byte) (value ? 1 : 0)); }

    /** putInt */
    public void method_10569(String key, int value) { entries.put(key, class_2497.method_23247(value)); }

    /** putFloat */
    public void method_10548(String key, float value) { entries.put(key, class_2494.method_23244(value)); }

    /** putString */
    public void method_10582(String key, String value) { entries.put(key, class_2519.method_23256(value)); }

    /** get: null when absent. */
    public class_2520 method_10580(String key) { return entries.get(key); }

    /** contains */
    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** getKeys */
    public Set<String> method_10541() { return entries.keySet(); }

    /** getByte: 0 when absent or not a number. */
    public byte method_10571(String key) {
        class_2520 e = entries.get(key);
        if (e instanceof class_2481 b) return b.method_10698();
        if (e instanceof class_2497 i) return (byte) i.method_10701();
        return 0;
    }

    /** getBoolean */
    public boolean method_10577(String key) { return method_10571(key) != 0; }

    /** getInt: 0 when absent or not a number. */
    public int method_10550(String key) {
        class_2520 e = entries.get(key);
        if (e instanceof class_2497 i) return i.method_10701();
        if (e instanceof class_2481 b) return b.method_10698();
        // Truncates toward zero, so -1.5f gives -1; Minecraft floors a float, giving -2.
        if (e instanceof class_2494 f) return (int) f.method_10700();
        return 0;
    }

    /** getFloat: 0 when absent or not a number. */
    public float method_10583(String key) {
        class_2520 e = entries.get(key);
        if (e instanceof class_2494 f) return f.method_10700();
        if (e instanceof class_2497 i) return i.method_10701();
        if (e instanceof class_2481 b) return b.method_10698();
        return 0.0f;
    }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    /** getCompound: a new empty compound when absent. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList: a new empty list when absent (the element-type argument is not checked here). */
    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 l ? l : new class_2499();
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2487 c && entries.equals(c.entries));
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
