// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and data components.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    private class_1799() {
        this.item = null;
        this.count = 0;
        this.components = new LinkedHashMap<>();
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.defaultComponents());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7933(-amount);
    }

    /** split: takes up to the amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 part = method_7972();
        part.method_7939(n);
        method_7934(n);
        return part;
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    /** getMaxCount */
    public int method_7914() {
        return method_57825(class_9334.field_50071, 1);
    }

    /** copy */
    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count, components);
    }

    // ---- Data components ----

    /** get: null when the stack does not have it. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    /** contains */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** set: a null value removes it; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) throw new IllegalStateException("Cannot set components on the empty stack");
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** remove */
    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    /** getComponents: every component the stack has (a read-only view). */
    public Map<class_9331<?>, Object> method_57353() {
        return Collections.unmodifiableMap(components);
    }

    // ---- Durability ----

    /** getMaxDamage: 0 when the item does not wear out. */
    public int method_7936() {
        return method_57825(class_9334.field_50072, 0);
    }

    /** getDamage */
    public int method_7919() {
        return Math.max(0, Math.min(method_57825(class_9334.field_50073, 0), method_7936()));
    }

    /** setDamage */
    public void method_7974(int damage) {
        // Only clamped at zero here; Minecraft also caps it at the max damage.
        method_57379(class_9334.field_50073, Math.max(0, damage));
    }

    /** isDamageable */
    public boolean method_7963() {
        // The unbreakable component is not checked here, unlike Minecraft.
        return !method_7960() && method_7936() > 0 && method_57826(class_9334.field_50073);
    }

    /** damage(amount, entity, slot): wears the stack on the server; creative players do not wear items; a worn-out stack breaks. */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (!method_7963() || amount <= 0) return;
        if (entity.method_37908().field_9236) return;
        if (entity instanceof class_1657 player && player.method_7337()) return;
        // Unbreaking is not applied here, unlike Minecraft.
        int damage = method_7919() + amount;
        method_7974(damage);
        if (damage >= method_7936()) {
            method_7934(1);
            method_7974(0);
            entity.method_5783(class_3417.field_15075, 0.8f, 0.8f + (float) Math.random() * 0.4f);
        }
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
