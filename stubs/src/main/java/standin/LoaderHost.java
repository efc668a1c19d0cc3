// The loader part of the stand-in game: how Fabric or NeoForge starts the mods and tells them what the game does.
package standin;

import java.util.List;

public abstract class LoaderHost {
    protected final Game game;

    protected LoaderHost(Game game) {
        this.game = game;
    }

    /** Reads the mods' metadata, creates their entry points / mod objects and runs the loading-time setup. */
    public abstract void loadMods();

    /** The server's command dispatcher is ready: the mods register their commands. */
    public abstract void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> dispatcher);

    /** The integrated server has started. */
    public abstract void serverStarted(net.minecraft.server.MinecraftServer server);

    /** A player joined the server (server side). */
    public abstract void playerJoined(net.minecraft.class_3222 player);

    /** A player left the server (server side). */
    public abstract void playerLeft(net.minecraft.class_3222 player);

    /** A player moved from the world origin into the world destination (server side). */
    public abstract void playerChangedWorld(net.minecraft.class_3222 player, net.minecraft.class_3218 origin, net.minecraft.class_3218 destination);

    /** The local client joined its world. */
    public abstract void clientJoined(net.minecraft.class_746 player);

    /** End of one client tick (the loader's own client tick event). */
    public abstract void clientTick(net.minecraft.class_310 client);

    /** One world frame after translucent geometry: each listener's name and what it drew. */
    public abstract List<String> renderWorld(net.minecraft.class_4587 matrices, net.minecraft.class_4184 camera, net.minecraft.class_9779 tickCounter);

    /** The mod's config screen as the loader's mod list would open it, or null (and a printed reason). */
    public abstract net.minecraft.class_437 configScreen(String modId, net.minecraft.class_437 parent);

    /** The mod id the loader loaded first (the add-on). */
    public abstract String mainModId();

    /**
     * Tells Architectury's Platform which mods are loaded before any mod runs: the mods read from the metadata, the
     * loader's own, and each library whose stand-in is on the class path.
     */
    protected static void announce(java.util.Collection<String> modIds, String... loaderMods) {
        var loaded = dev.architectury.platform.Platform.LOADED_MODS;
        loaded.add("minecraft");
        java.util.Collections.addAll(loaded, loaderMods);
        String[][] libraries = {
            {"architectury", "dev.architectury.platform.Platform"},
            {"avm_staff", "opekope2.avm_staff.api.item.StaffItem"},
            {"geckolib", "software.bernie.geckolib.model.GeoModel"},
            {"cloth-config", "me.shedaniel.clothconfig2.api.ConfigBuilder"},
            {"modmenu", "com.terraformersmc.modmenu.api.ModMenuApi"},
        };
        // A library counts as loaded here as soon as its class is on the class path. Real
        // Architectury asks the running loader's mod list instead.
        for (String[] lib : libraries)
            if (Game.class.getClassLoader().getResource(lib[1].replace('.', '/') + ".class") != null) loaded.add(lib[0]);
        loaded.addAll(modIds);
    }

    /**
     * Hands a particle type's factory, made from that type's sprites, to the client's particle manager (as the client's
     * resource reload does). The client is made here when the game has none yet; its start takes that one over.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends net.minecraft.class_2394> void registerParticle(net.minecraft.class_2396<T> type,
            java.util.function.Function<net.minecraft.class_4002, ? extends net.minecraft.class_707<?>> factory) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        (client != null ? client : new net.minecraft.class_310()).field_1713
            .standinRegisterSprites(type, sprites -> (net.minecraft.class_707<T>) factory.apply(sprites));
    }

    /**
     * As the resource reload would: every particle type given a sprite factory needs assets/NS/particles/PATH.json and
     * every extra model assets/NS/models/PATH.json. Prints only what is missing.
     */
    protected static void checkResources(java.util.Collection<? extends net.minecraft.class_2396<?>> particles, java.util.Collection<net.minecraft.class_2960> models) {
        ClassLoader cl = Game.class.getClassLoader();
        for (var type : particles) {
            net.minecraft.class_2960 id = net.minecraft.class_7923.field_41180.method_10221(type);
            if (id == null) { Console.line("! particle factory for an unregistered particle type " + type); continue; }
            String path = "assets/" + id.method_12836() + "/particles/" + id.method_12832() + ".json";
            if (cl.getResource(path) == null) Console.line("! missing " + path + " (particle " + id + ")");
        }
        for (net.minecraft.class_2960 id : models) {
            String path = "assets/" + id.method_12836() + "/models/" + id.method_12832() + ".json";
            if (cl.getResource(path) == null) Console.line("! missing " + path + " (model " + id + ")");
        }
    }
}
