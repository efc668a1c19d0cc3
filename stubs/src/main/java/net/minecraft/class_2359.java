// Stand-in for Minecraft's IndexedIterable (intermediary class_2359): values with raw ids.
package net.minecraft;

public interface class_2359<T> extends Iterable<T> {
    /** getRawId: -1 when absent. */
    int method_10206(T value);

    /** get(rawId): null when absent. */
    T method_10200(int index);
}
