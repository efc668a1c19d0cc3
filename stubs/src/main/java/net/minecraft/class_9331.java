// Stand-in for Minecraft's ComponentType (intermediary class_9331): a kind of data component, with its save codec and packet codec.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    /** getCodec: null for components that are not saved. */
    Codec<T> method_57875();

    /** getPacketCodec */
    class_9139<? super class_9129, T> method_57876();

    /** builder */
    static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Stand-in for Minecraft's ComponentType.Builder (intermediary class_9331$class_9332). */
    class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        /** codec */
        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** packetCodec */
        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        /** build */
        public class_9331<T> method_57880() {
            // An unset packet codec stays null here, while Minecraft derives one from the save
            // codec.
            return new class_9333<>(codec, packetCodec);
        }
    }

    /** Stand-in for the component type the builder makes (intermediary class_9331$class_9333). */
    final class class_9333<T> implements class_9331<T> {
        private final Codec<T> codec;
        private final class_9139<? super class_9129, T> packetCodec;

        class_9333(Codec<T> codec, class_9139<? super class_9129, T> packetCodec) {
            this.codec = codec;
            this.packetCodec = packetCodec;
        }

        @Override
        public Codec<T> method_57875() {
            return codec;
        }

        @Override
        public class_9139<? super class_9129, T> method_57876() {
            return packetCodec;
        }

        @Override
        public String toString() {
            class_2960 id = class_7923.field_49658.method_10221(this);
            return id == null ? "unregistered component" : id.toString();
        }
    }
}
