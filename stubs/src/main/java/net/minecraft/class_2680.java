// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with values for its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isOf */
    public boolean method_27852(class_2248 b) {
        return block == b;
    }

    /** isAir */
    public boolean method_26215() {
        return block.settings.air;
    }

    /** isReplaceable */
    public boolean method_45474() {
        return block.settings.replaceable;
    }

    /** getHardness (-1: unbreakable) */
    public float method_26214(class_1922 world, class_2338 pos) {
        return block.settings.hardness;
    }

    /** getLuminance */
    public int method_26213() {
        return block.settings.luminance.applyAsInt(this);
    }

    /** getSoundGroup */
    public class_2498 method_26231() {
        return block.settings.soundGroup;
    }

    /** getOutlineShape */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return block.method_9530(this, world, pos);
    }

    /** getCollisionShape */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.method_9549(this, world, pos);
    }

    /** getFluidState */
    public class_3610 method_26227() {
        return block.method_9545(this);
    }

    /** get(property) */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    /** with(property, value): the state with that value. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block + ", it is not an allowed value");
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String s = block.toString();
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + ((class_2769) e.getKey()).method_11901((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
