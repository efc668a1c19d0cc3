// Stand-in for Minecraft's NbtList (intermediary class_2499): a list of NBT elements.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    public class_2499() {}

    @Override public class_2520 get(int index) { return values.get(index); }

    @Override public int size() { return values.size(); }

    @Override public class_2520 set(int index, class_2520 element) { return values.set(index, element); }

    /**
     * Any element type is accepted here; Minecraft's list rejects an element whose type differs
     * from the ones it holds.
     */
    @Override public void add(int index, class_2520 element) { values.add(index, element); }

    @Override public class_2520 remove(int index) { return values.remove(index); }

    /** getFloat: 0 when the index holds no float. */
    public float method_10604(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2494 f ? f.method_10700() : 0.0f;
    }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : values) copy.add(e.method_10707());
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
