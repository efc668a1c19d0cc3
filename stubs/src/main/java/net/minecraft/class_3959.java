// Stand-in for Minecraft's RaycastContext (intermediary class_3959).
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 getStart() {
        return start;
    }

    public class_243 getEnd() {
        return end;
    }

    public class_3960 shapeType() {
        return shapeType;
    }

    public class_242 fluidHandling() {
        return fluidHandling;
    }

    public class_1297 entity() {
        return entity;
    }

    /** Stand-in for Minecraft's RaycastContext.ShapeType (intermediary class_3959$class_3960): which block shape stops the ray. */
    public enum class_3960 {
        /** COLLIDER: the collision shape. */
        field_17558,
        /** OUTLINE: the outline (selection) shape. */
        field_17559,
        /** VISUAL */
        field_23142
    }

    /** Stand-in for Minecraft's RaycastContext.FluidHandling (intermediary class_3959$class_242). */
    public enum class_242 {
        /** NONE: fluids never stop the ray. */
        field_1348,
        /** SOURCE_ONLY */
        field_1345,
        /** ANY */
        field_1347
    }
}
