// Stand-in for Minecraft's BlockModels (intermediary class_773): the model id of a block state.
package net.minecraft;

public class class_773 {
    /** getModelId: block id plus the state's variant (empty: stand-in states carry no property string). */
    public static class_1091 method_3340(class_2680 state) {
        return new class_1091(class_7923.field_41175.method_10221(state.method_26204()), "");
    }
}
