// Stand-in for Minecraft's WorldRenderer (intermediary class_761): the packed light at a block.
package net.minecraft;

public class class_761 {
    /**
     * getLightmapCoordinates: full sky light (no light engine in the stand-in world) and the block light of
     * the block there (its luminance).
     */
    public static int method_23794(class_1937 world, class_2338 pos) {
        int block = world.method_8320(pos).method_26213();
        return class_765.method_23687(Math.max(0, Math.min(15, block)), 15);
    }

    // Mojang name (LevelRenderer.getLightColor), used under commandblock/neoforge/.
    public static int getLightColor(class_1937 world, class_2338 pos) { return method_23794(world, pos); }
}
