// Stand-in for FML's environment facts (net.neoforged.fml.loading.FMLEnvironment).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The physical side; the stand-in game is a client hosting an integrated server and sets CLIENT before loading. */
    public static Dist dist = Dist.CLIENT;
}
