// Stand-in for Minecraft's BufferBuilder (intermediary class_287): counts the vertices written for one draw.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;
    private boolean building = true;
    private float lastX, lastY, lastZ;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    @Override public class_4588 method_22912(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        vertexCount++;
        lastX = x; lastY = y; lastZ = z;
        return this;
    }

    /**
     * Colour, UV, overlay, light and normal are dropped here, while Minecraft's BufferBuilder
     * writes them into the vertex data.
     */
    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
    @Override public class_4588 method_22913(float u, float v) { return this; }
    @Override public class_4588 method_22922(int overlay) { return this; }
    @Override public class_4588 method_22916(int light) { return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { return this; }

    /** end: finishes the buffer; throws when no vertex was written, as the game does. */
    public class_9801 method_60800() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        if (vertexCount == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(drawMode, format, vertexCount);
    }

    /** endNullable: finishes the buffer, null when empty. */
    public class_9801 method_60794() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return vertexCount == 0 ? null : new class_9801(drawMode, format, vertexCount);
    }

    public int standinVertexCount() { return vertexCount; }
}
