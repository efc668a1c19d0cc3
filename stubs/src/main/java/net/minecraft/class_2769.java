// Stand-in for Minecraft's Property (intermediary class_2769): a named block-state property and its allowed values.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    /** getName */
    public String method_11899() {
        return name;
    }

    /** getValues */
    public abstract Collection<T> method_11898();

    /** name(value): the value as written in a state string. */
    public String method_11901(T value) {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + method_11898() + "}";
    }
}
