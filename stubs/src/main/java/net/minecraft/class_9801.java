// Stand-in for Minecraft's BuiltBuffer (intermediary class_9801): the vertices a BufferBuilder finished (counted, not stored).
package net.minecraft;

public class class_9801 implements AutoCloseable {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private final int vertexCount;

    public class_9801(class_293.class_5596 drawMode, class_293 format, int vertexCount) {
        this.drawMode = drawMode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    public class_293.class_5596 standinDrawMode() { return drawMode; }
    public class_293 standinFormat() { return format; }
    public int standinVertexCount() { return vertexCount; }

    /**
     * This is empty, while Minecraft's frees the vertex memory.
     */
    @Override public void close() {}
}
