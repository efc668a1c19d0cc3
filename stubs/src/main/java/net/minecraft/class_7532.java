// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws a player's face from a skin.
package net.minecraft;

public class class_7532 {
    /** draw: records "x y [skin TEXTURE]" in the context. */
    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
        context.standinRecord(x, y, "[skin " + textures.comp_1626() + "]");
    }
}
