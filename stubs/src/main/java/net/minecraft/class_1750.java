// Stand-in for Minecraft's ItemPlacementContext (intermediary class_1750): where a block would be placed.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    private final boolean replacing;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.method_30344());
        class_2338 clicked = context.method_8037();
        this.replacing = context.method_8045().method_8320(clicked).method_45474();
        this.placementPos = replacing ? clicked : clicked.method_10093(context.method_8038());
    }

    /** getBlockPos: the clicked block if it can be replaced, else the one beside it. */
    @Override
    public class_2338 method_8037() { return placementPos; }

    /** canReplaceExisting */
    public boolean method_7717() { return replacing; }

    /** canPlace: the block at the placement position can be replaced. */
    public boolean method_7716() {
        return replacing || method_8045().method_8320(placementPos).method_45474();
    }
}
