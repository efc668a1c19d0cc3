// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): unknown ids give the default entry.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
    /** getDefaultId */
    class_2960 method_10137();
}
