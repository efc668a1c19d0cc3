// The Fabric part of the stand-in game: reads fabric.mod.json, creates the entry points and fires Fabric API's events.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.boot.ModMetadata;

/**
 * Reads each Fabric mod's metadata, runs the main entry points and then the client ones, and turns
 * the game's hooks into Fabric API event calls. For world rendering only AFTER_TRANSLUCENT fires,
 * whereas Fabric API also fires the other stages.
 */
final class FabricHost extends LoaderHost {
    private static final net.fabricmc.fabric.api.networking.v1.PacketSender SENDER = new net.fabricmc.fabric.api.networking.v1.PacketSender() {};
    private List<ModMetadata> mods = List.of();

    FabricHost(Game game) {
        super(game);
    }

    @Override
    public void loadMods() {
        mods = ModMetadata.read("fabric", Game.class.getClassLoader());
        List<String> ids = new ArrayList<>();
        for (ModMetadata mod : mods) ids.add(mod.modId);
        announce(ids, "fabricloader", "fabric-api", "fabric-language-kotlin");
        // As Fabric Loader: every mod's main entry points, then (on a client) every client entry point.
        for (ModMetadata mod : mods)
            for (String name : mod.entrypoints.getOrDefault("main", List.of()))
                ((net.fabricmc.api.ModInitializer) entrypoint(name)).onInitialize();
        for (ModMetadata mod : mods)
            for (String name : mod.entrypoints.getOrDefault("client", List.of()))
                ((net.fabricmc.api.ClientModInitializer) entrypoint(name)).onInitializeClient();
        net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry.getInstance().factories.forEach((type, pending) ->
            registerParticle(type, sprites -> pending.create(new SpriteProvider(sprites))));
        checkResources(net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry.getInstance().factories.keySet(),
            net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin.EXTRA_MODELS);
    }

    /** The sprites of one particle type as Fabric hands them to a particle factory. */
    private record SpriteProvider(net.minecraft.class_4002 sprites) implements net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider {
        @Override public net.minecraft.class_1058 method_18138(int age, int maxAge) { return sprites.method_18138(age, maxAge); }
        @Override public net.minecraft.class_1058 method_18139(net.minecraft.class_5819 random) { return sprites.method_18139(random); }
    }

    /** An entry point as the "kotlin" adapter (object INSTANCE / companion) or the default adapter (new, Class::field) would give it. */
    static Object entrypoint(String value) {
        try {
            String className = value, member = null;
            int sep = value.indexOf("::");
            if (sep >= 0) { className = value.substring(0, sep); member = value.substring(sep + 2); }
            Class<?> c = Class.forName(className, true, Game.class.getClassLoader());
            // After :: only a static field is looked up, whereas Fabric's default adapter also
            // accepts a method name; a method name here ends in an IllegalStateException.
            if (member != null) {
                Field f = c.getDeclaredField(member);
                f.setAccessible(true);
                return f.get(null);
            }
            // A static INSTANCE field is taken for any class, whatever adapter fabric.mod.json
            // names, whereas Fabric's default adapter constructs a new instance.
            try {
                Field instance = c.getDeclaredField("INSTANCE");
                if (Modifier.isStatic(instance.getModifiers())) return instance.get(null);
            } catch (NoSuchFieldException ignored) {
            }
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entry point " + value, e);
        }
    }

    @Override
    public String mainModId() {
        return mods.isEmpty() ? "" : mods.get(0).modId;
    }

    @Override
    public void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // Registry access and environment are passed as null, whereas Fabric API passes a command
        // build context and the registration environment.
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.invoker()
            .register(dispatcher, null, null);
    }

    @Override
    public void serverStarted(net.minecraft.server.MinecraftServer server) {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void playerJoined(net.minecraft.class_3222 player) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.invoker()
            .onPlayReady(player.field_13987, SENDER, player.method_5682());
    }

    @Override
    public void playerLeft(net.minecraft.class_3222 player) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.invoker()
            .onPlayDisconnect(player.field_13987, player.method_5682());
    }

    @Override
    public void playerChangedWorld(net.minecraft.class_3222 player, net.minecraft.class_3218 origin, net.minecraft.class_3218 destination) {
        net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker()
            .afterChangeWorld(player, origin, destination);
    }

    @Override
    public void clientJoined(net.minecraft.class_746 player) {
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.invoker()
            .onPlayReady(net.minecraft.class_310.method_1551().method_1562(), SENDER, net.minecraft.class_310.method_1551());
    }

    @Override
    public void clientTick(net.minecraft.class_310 client) {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    @Override
    public List<String> renderWorld(net.minecraft.class_4587 matrices, net.minecraft.class_4184 camera, net.minecraft.class_9779 tickCounter) {
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_TRANSLUCENT.invoker()
            .afterTranslucent(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext.of(matrices, camera, tickCounter));
        return new ArrayList<>();
    }

    @Override
    public net.minecraft.class_437 configScreen(String modId, net.minecraft.class_437 parent) {
        for (ModMetadata mod : mods) {
            if (!mod.modId.equals(modId)) continue;
            List<String> menus = mod.entrypoints.getOrDefault("modmenu", List.of());
            if (menus.isEmpty()) {
                Console.line("no config screen: " + modId + " has no modmenu entry point in fabric.mod.json");
                return null;
            }
            Object api = entrypoint(menus.get(0));
            return ((com.terraformersmc.modmenu.api.ModMenuApi) api).getModConfigScreenFactory().create(parent);
        }
        Console.line("no config screen: no fabric mod " + modId);
        return null;
    }
}
