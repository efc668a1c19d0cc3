// Stand-in for Minecraft's LightBlock (intermediary class_6089): an invisible block giving light of its level.
package net.minecraft;

public class class_6089 extends class_2248 {
    /** LEVEL_15: the light level, 0..15. */
    public static final class_2758 field_31187 = class_2758.method_11867("level", 0, 15);

    public class_6089(class_4970.class_2251 settings) {
        // Minecraft's LightBlock also has a WATERLOGGED property; this stub does not.
        super(settings, field_31187);
        method_9590(method_9564().method_11657(field_31187, 15));
    }

    /** No outline: the block is not seen or targeted. */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }
}
