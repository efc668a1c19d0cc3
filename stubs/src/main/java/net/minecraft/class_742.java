// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player as the client sees it, with a skin.
package net.minecraft;

import java.util.UUID;

public class class_742 extends class_1657 {
    public class_742(class_638 world, UUID uuid, String name, class_1661 inventory) {
        super(world, uuid, name, inventory);
    }

    /** getSkinTextures: the default skin for the UUID. */
    public class_8685 method_52814() { return class_1068.method_4648(method_5667()); }

    // Mojang name (AbstractClientPlayer.getSkin / .skin), used under commandblock/neoforge/.
    public class_8685 getSkin() { return method_52814(); }
}
