// Stand-in for Architectury's Platform: environment, config folder and loaded mods of the running game.
package dev.architectury.platform;

import dev.architectury.utils.Env;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Platform {
    private Platform() {}

    /** Ids of the mods the stand-in game loaded (it fills this before running any mod code). */
    public static final Set<String> LOADED_MODS = new LinkedHashSet<>();

    /** The stand-in game is a client hosting an integrated server, like single-player. */
    public static Env getEnvironment() {
        // Always CLIENT in this stub; Architectury reports the side that is actually running.
        return Env.CLIENT;
    }

    /** standin.Session.configDir (<working directory>/run/config), created if missing. */
    public static Path getConfigFolder() {
        Path dir = standin.Session.configDir;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }
}
