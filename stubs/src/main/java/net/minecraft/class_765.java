// Stand-in for Minecraft's LightmapTextureManager (intermediary class_765): packing block and sky light into one int.
package net.minecraft;

public class class_765 {
    /** Full light (block 15, sky 15). */
    public static final int field_32767 = method_23687(15, 15);

    /** pack. */
    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }

    /** getBlockLightCoordinates. */
    public static int method_24186(int light) { return (light & 0xFFFF) >> 4; }

    /** getSkyLightCoordinates. */
    public static int method_24187(int light) { return light >> 20 & 0xFFFF; }
}
