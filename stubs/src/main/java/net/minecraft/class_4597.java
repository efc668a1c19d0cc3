// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): gives a vertex consumer per render layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    /** getBuffer (the same name in Yarn and Mojang mappings): the consumer for that layer. */
    class_4588 getBuffer(class_1921 layer);

    /** Stand-in for VertexConsumerProvider.Immediate (intermediary class_4597$class_4598): batches per layer until drawn. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Counting> pending = new LinkedHashMap<>();

        @Override public class_4588 getBuffer(class_1921 layer) {
            // Every layer waits for a draw call here; Minecraft's draws a shared-buffer layer once
            // another layer is asked for.
            synchronized (pending) { return pending.computeIfAbsent(layer, l -> new Counting()); }
        }

        /** draw: sends every batched layer (its vertex count goes to the render tally). */
        public void method_22993() {
            Map<class_1921, Counting> now;
            synchronized (pending) { now = new LinkedHashMap<>(pending); pending.clear(); }
            now.forEach((layer, c) -> standin.RenderTally.add(layer.standinName(), c.vertices));
        }

        /** draw: sends one batched layer. */
        public void method_22994(class_1921 layer) {
            Counting c;
            synchronized (pending) { c = pending.remove(layer); }
            if (c != null) standin.RenderTally.add(layer.standinName(), c.vertices);
        }

        // Mojang names (MultiBufferSource.BufferSource.endBatch), used under commandblock/neoforge/.
        public void endBatch() { method_22993(); }
        public void endBatch(class_1921 layer) { method_22994(layer); }

        /** A consumer that counts the vertices begun on it. */
        static final class Counting implements class_4588 {
            int vertices;
            @Override public class_4588 method_22912(float x, float y, float z) { vertices++; return this; }
            @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_22922(int overlay) { return this; }
            @Override public class_4588 method_22916(int light) { return this; }
            @Override public class_4588 method_22914(float x, float y, float z) { return this; }
        }
    }
}
