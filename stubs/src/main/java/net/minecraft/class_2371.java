// Stand-in for Minecraft's DefaultedList (intermediary class_2371): a fixed-size list whose empty places hold a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E initialElement;

    protected class_2371(List<E> delegate, E initialElement) {
        this.delegate = delegate;
        this.initialElement = initialElement;
    }

    /** ofSize: size places, each holding the default value. */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        List<E> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(defaultValue);
        return new class_2371<>(list, defaultValue);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        if (element == null) throw new NullPointerException();
        return delegate.set(index, element);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void clear() {
        for (int i = 0; i < delegate.size(); i++) delegate.set(i, initialElement);
    }
}
