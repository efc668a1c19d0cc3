// Stand-in for Minecraft's VertexFormat (intermediary class_293): a named vertex layout, and the draw modes.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** Stand-in for VertexFormat.DrawMode (intermediary class_293$class_5596): how vertices form primitives. */
    public enum class_5596 {
        field_27377("lines", 2),           // LINES
        field_27378("line_strip", 2),      // LINE_STRIP
        field_29344("debug_lines", 2),     // DEBUG_LINES
        field_29345("debug_line_strip", 2),// DEBUG_LINE_STRIP
        field_27379("triangles", 3),       // TRIANGLES
        field_27380("triangle_strip", 3),  // TRIANGLE_STRIP
        field_27381("triangle_fan", 3),    // TRIANGLE_FAN
        field_27382("quads", 4);           // QUADS

        private final String name;
        private final int vertexCount;

        class_5596(String name, int vertexCount) {
            this.name = name;
            this.vertexCount = vertexCount;
        }

        /** Vertices per primitive. */
        public int standinVertexCount() { return vertexCount; }

        @Override public String toString() { return name; }
    }
}
