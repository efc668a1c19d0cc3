// Stand-in for Minecraft's MinecraftServer (unobfuscated name): the integrated server with its two worlds, players and commands.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2165;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_3485 structureTemplateManager = new class_3485();
    private int ticks;

    /** A server with the overworld and the nether, seeded. */
    public MinecraftServer(long seed) {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, seed));
        // There is no End here, while Minecraft also creates it.
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, seed));
    }

    /** A server with the overworld and the nether, seed 0. */
    public MinecraftServer() {
        this(0L);
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(worlds.values());
    }

    /** getWorld by key; null if the server has no such world. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    /** Mojang getLevel */
    public class_3218 getLevel(class_5321<class_1937> key) {
        return method_3847(key);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getStructureTemplateManager */
    public class_3485 method_27727() {
        return structureTemplateManager;
    }

    /** getTicks */
    public int method_3780() {
        return ticks;
    }

    /** tick: every world ticks (the world's own work, its entities and players, then what mixins add at its end). */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        // This only counts and ticks worlds, while Minecraft's tick also autosaves and does
        // network and player-list work.
        ticks++;
        for (class_3218 world : method_3738()) world.method_18765(shouldKeepTicking);
    }

    /** Runs a task on the server thread (the stand-in runs everything on one thread: now). */
    public void execute(Runnable task) {
        task.run();
    }

    /** getCommandSource: the server console, level 4. */
    public class_2168 method_3739() {
        class_3218 world = method_30002();
        // The position is fixed here, while Minecraft's console source stands at the overworld
        // spawn.
        return new class_2168(class_2165.field_17395, new class_243(0, 64, 0), new class_241(0, 0), world, 4, "Server",
                class_2561.method_43470("Server"), this, null);
    }

    /** getSavePath: the world's save folder (the stand-in's worlds live in <game dir>/saves/world). */
    public java.nio.file.Path method_27050(class_5218 savePath) {
        return standin.Session.gameDir.resolve("saves").resolve("world").resolve(savePath.getRelativePath()).normalize();
    }

    public List<class_3218> worldList() {
        return new ArrayList<>(worlds.values());
    }
}
