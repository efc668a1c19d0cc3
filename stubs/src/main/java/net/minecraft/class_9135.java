// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): codecs for plain values over any ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public final class class_9135 {
    private class_9135() {}

    /** BOOL */
    public static final class_9139<ByteBuf, Boolean> field_48547 = new class_9139<>() {
        @Override public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        @Override public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    /** VAR_INT */
    public static final class_9139<ByteBuf, Integer> field_48550 = new class_9139<>() {
        @Override public Integer decode(ByteBuf buf) { return class_2540.readVarInt(buf); }

        @Override public void encode(ByteBuf buf, Integer value) { class_2540.writeVarInt(buf, value); }
    };

    /** STRING (var-int length, UTF-8 bytes) */
    public static final class_9139<ByteBuf, String> field_48554 = new class_9139<>() {
        @Override public String decode(ByteBuf buf) { return class_2540.readString(buf); }

        @Override public void encode(ByteBuf buf, String value) { class_2540.writeString(buf, value); }
    };

    /** INTEGER (four bytes) */
    public static final class_9139<ByteBuf, Integer> field_49675 = new class_9139<>() {
        @Override public Integer decode(ByteBuf buf) { return buf.readInt(); }

        @Override public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };
}
