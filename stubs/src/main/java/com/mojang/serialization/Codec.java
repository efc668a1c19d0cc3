// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): turns a value into a plain saved form and back.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * The saved form is a plain Java value (String, Number, Boolean, List, Map) instead of a DynamicOps tree.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override public Object encode(String value) { return value; }
        @Override public String decode(Object encoded) {
            // A wrong saved type throws here; DataFixerUpper's Codec returns an error DataResult
            // instead.
            if (!(encoded instanceof String s)) throw new IllegalArgumentException("Not a string: " + encoded);
            return s;
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public Object encode(Integer value) { return value; }
        @Override public Integer decode(Object encoded) {
            if (!(encoded instanceof Number n)) throw new IllegalArgumentException("Not a number: " + encoded);
            return n.intValue();
        }
    };

    /** The saved form of value. */
    Object encode(A value);

    /** The value read back from a saved form made by encode. */
    A decode(Object encoded);

    /** A codec for S that saves it as this codec's A: to maps A to S after decoding, from maps S to A before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Object encode(S value) { return self.encode(from.apply(value)); }
            @Override public S decode(Object encoded) { return to.apply(self.decode(encoded)); }
        };
    }
}
