// Stand-in for Minecraft's CyclingButtonWidget (intermediary class_5676): a button that steps through a list of values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_4264 {
    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_5679<T> callback;
    private final boolean optionTextOmitted;
    private int index;
    private T value;

    class_5676(int x, int y, int width, int height, class_2561 optionText, int index, T value, List<T> values,
               Function<T, class_2561> valueToText, class_5679<T> callback, boolean optionTextOmitted) {
        super(x, y, width, height, optionText);
        this.optionText = optionText;
        this.index = index;
        this.value = value;
        this.values = values;
        this.valueToText = valueToText;
        this.callback = callback;
        this.optionTextOmitted = optionTextOmitted;
        method_25355(composeText(value));
    }

    /** onPress: the next value (the previous one with Shift held). */
    @Override public void method_25306() {
        cycle(class_437.method_25442() ? -1 : 1);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount > 0.0) cycle(-1);
        else if (verticalAmount < 0.0) cycle(1);
        return true;
    }

    private void cycle(int amount) {
        if (values.isEmpty()) return;
        index = Math.floorMod(index + amount, values.size());
        T v = values.get(index);
        internalSetValue(v);
        callback.onValueChange(this, v);
    }

    private void internalSetValue(T v) {
        this.value = v;
        method_25355(composeText(v));
    }

    private class_2561 composeText(T v) {
        class_2561 valueText = valueToText.apply(v);
        // Joins option and value into one literal "Option: Value" string here, where Minecraft
        // builds a translatable generic-option text from the two.
        return optionTextOmitted ? valueText : class_2561.method_43470(optionText.getString() + ": " + valueText.getString());
    }

    /** getValue. */
    public T method_32603() { return value; }

    /** setValue (no callback). */
    public void method_32605(T v) {
        int i = values.indexOf(v);
        if (i >= 0) index = i;
        internalSetValue(v);
    }

    @Override public String standinKind() { return "cycle"; }
    @Override public String standinValue() { return valueToText.apply(value).getString(); }

    /** onOffBuilder: ON/OFF for true/false, starting at the given value. */
    public static class_5677<Boolean> method_32613(boolean initialValue) {
        // Literal ON and OFF texts here, where Minecraft uses its translatable on/off screen
        // texts.
        return new class_5677<Boolean>(b -> class_2561.method_43470(b ? "ON" : "OFF"))
            .method_32620(List.of(Boolean.TRUE, Boolean.FALSE))
            .method_32619(initialValue);
    }

    /** builder. */
    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText) {
        return new class_5677<>(valueToText);
    }

    /** Stand-in for CyclingButtonWidget.UpdateCallback (intermediary class_5676$class_5679). */
    @FunctionalInterface
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    /** Stand-in for CyclingButtonWidget.Builder (intermediary class_5676$class_5677). */
    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private List<T> values = new ArrayList<>();
        private T initialValue;
        private boolean hasInitial;
        private boolean optionTextOmitted;

        public class_5677(Function<T, class_2561> valueToText) {
            this.valueToText = valueToText;
        }

        /** values. */
        public class_5677<T> method_32620(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        /** initially. */
        public class_5677<T> method_32619(T value) {
            this.initialValue = value;
            this.hasInitial = true;
            return this;
        }

        /** omitKeyText. */
        public class_5677<T> method_32616() {
            this.optionTextOmitted = true;
            return this;
        }

        /** build. */
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText, class_5679<T> callback) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            T start = hasInitial ? initialValue : values.get(0);
            int i = Math.max(0, values.indexOf(start));
            return new class_5676<>(x, y, width, height, optionText, i, start, values, valueToText, callback, optionTextOmitted);
        }

        /** build (no callback). */
        public class_5676<T> method_32618(int x, int y, int width, int height, class_2561 optionText) {
            return method_32617(x, y, width, height, optionText, (b, v) -> {});
        }
    }
}
