// Stand-in for Minecraft's PacketCodec (intermediary class_9139): encodes a value into a buffer and decodes it back.
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    /** of(valueFirstEncoder, decoder) */
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.decode(buf); }

            @Override public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }

    /** unit: writes nothing, always decodes to the same value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return value; }

            @Override public void encode(B buf, V v) {
                if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        };
    }

    /** tuple: one field through one codec. */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec, Function<C, T1> from, Function<T1, C> to) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return to.apply(codec.decode(buf)); }

            @Override public void encode(B buf, C value) { codec.encode(buf, from.apply(value)); }
        };
    }

    /** xmap: the same encoding, seen as another type. */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            @Override public O decode(B buf) { return to.apply(self.decode(buf)); }

            @Override public void encode(B buf, O value) { self.encode(buf, from.apply(value)); }
        };
    }

    /** cast: narrows the buffer type. */
    @SuppressWarnings("unchecked")
    default <S extends B> class_9139<S, V> method_56430() {
        return (class_9139<S, V>) this;
    }
}
