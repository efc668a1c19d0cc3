// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): the default skin a player's UUID picks.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    /** getSkinTextures: one of the built-in skins (9 characters, slim or wide), chosen by the UUID. */
    public static class_8685 method_4648(UUID uuid) {
        int i = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        String model = i < NAMES.length ? "slim" : "wide";
        String name = NAMES[i % NAMES.length];
        return new class_8685(class_2960.method_60656("textures/entity/player/" + model + "/" + name + ".png"), model);
    }
}
