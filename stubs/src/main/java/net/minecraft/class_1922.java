// Stand-in for Minecraft's BlockView (intermediary class_1922): what can be read about blocks by position.
package net.minecraft;

public interface class_1922 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity */
    class_2586 method_8321(class_2338 pos);

    /** raycast: the first block the context's segment hits (by its collider or outline shape), or a miss at the end. */
    class_3965 method_17742(class_3959 context);
}
