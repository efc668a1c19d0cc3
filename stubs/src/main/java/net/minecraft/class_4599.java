// Stand-in for Minecraft's BufferBuilderStorage (intermediary class_4599): the client's shared batching providers.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    /** getEntityVertexConsumers. */
    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }

    // Mojang name (RenderBuffers.bufferSource), used under commandblock/neoforge/.
    public class_4597.class_4598 bufferSource() { return method_23000(); }
}
