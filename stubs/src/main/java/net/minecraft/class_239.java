// Stand-in for Minecraft's HitResult (intermediary class_239).
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** getPos: where the ray hit (or ended, for a miss). */
    public class_243 method_17784() {
        return pos;
    }

    /** getType */
    public abstract class_240 method_17783();

    /** Stand-in for Minecraft's HitResult.Type (intermediary class_239$class_240). */
    public enum class_240 {
        /** MISS */
        field_1333,
        /** BLOCK */
        field_1332,
        /** ENTITY */
        field_1331
    }
}
