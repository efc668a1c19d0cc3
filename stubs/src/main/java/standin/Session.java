// The stand-in game's running session: the integrated server the stand-in loaders and networking talk to.
package standin;

public final class Session {
    private Session() {}

    /** The integrated server; set by the stand-in game when it starts. */
    public static net.minecraft.server.MinecraftServer server;

    /** The game directory: <working directory>/run (set by the stand-in game before any mod code runs). */
    public static java.nio.file.Path gameDir = java.nio.file.Path.of("run").toAbsolutePath();

    /** Where mods keep their config files: <game directory>/config (Architectury Platform.getConfigFolder(), FMLPaths.CONFIGDIR). */
    public static java.nio.file.Path configDir = gameDir.resolve("config");

    /** "fabric" or "neoforge": the loader the stand-in game runs as. */
    public static String loader = "fabric";
}
