// Stand-in for Minecraft's NbtElement (intermediary class_2520).
package net.minecraft;

public interface class_2520 {
    /** copy */
    class_2520 method_10707();
}
