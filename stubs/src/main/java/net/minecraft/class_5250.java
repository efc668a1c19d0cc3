// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_5250 t && content.equals(t.content) && siblings.equals(t.siblings) && style.equals(t.style));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(content, siblings, style);
    }

    /**
     * Returns the plain string here, unlike Minecraft's MutableText, whose toString shows its
     * content, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
