// The NeoForge part of the stand-in game: reads neoforge.mods.toml, constructs the @Mod objects and posts NeoForge's events.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import standin.boot.ModMetadata;

final class NeoForgeHost extends LoaderHost {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";

    private final List<ModMetadata> mods = new ArrayList<>();

    NeoForgeHost(Game game) {
        super(game);
    }

    private final List<ModContainer> containers = new ArrayList<>();

    /** Posts a mod-bus event to every mod's bus, in load order; returns the event. */
    private <T extends net.neoforged.bus.api.Event> T postModBus(T event) {
        for (ModContainer c : containers) c.getEventBus().post(event);
        return event;
    }

    @Override
    public void loadMods() {
        net.neoforged.fml.loading.FMLEnvironment.dist = net.neoforged.api.distmarker.Dist.CLIENT;
        NeoForge.bootStandIn();
        ClassLoader loader = Game.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources(TOML);
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<ModMetadata> here = ModMetadata.read("neoforge", new SingleResource(toml));
                for (ModMetadata mod : here) mods.add(mod);
            }
            List<String> ids = new ArrayList<>();
            for (ModMetadata mod : mods) ids.add(mod.modId);
            announce(ids, "neoforge", "kotlinforforge");
            tomls = loader.getResources(TOML);
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> classes = classNames(toml);
                for (ModMetadata mod : ModMetadata.read("neoforge", new SingleResource(toml))) construct(mod, classes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + TOML, e);
        }
        // Loading: registries, then common setup, then the client's resource-time events and client setup.
        postModBus(new net.neoforged.neoforge.registries.RegisterEvent());
        postModBus(new net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent());
        var particles = postModBus(new net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent());
        var models = postModBus(new net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional());
        postModBus(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
        particles.getSpriteSets().forEach((type, registration) -> registerParticle(type, registration::create));
        List<net.minecraft.class_2960> modelIds = new ArrayList<>();
        for (net.minecraft.class_1091 m : models.getModels()) modelIds.add(m.comp_2875());
        checkResources(particles.getSpriteSets().keySet(), modelIds);
    }

    /** Creates the container, then the class annotated @Mod(modId) (a Kotlin object initialises when its class does). */
    private void construct(ModMetadata mod, List<String> classes) {
        ModContainer container = ModList.get().addMod(mod.modId);
        containers.add(container);
        String modClass = null;
        for (String name : classes) if (mod.modId.equals(modAnnotation(name))) { modClass = name; break; }
        if (modClass == null) throw new IllegalStateException("no class annotated @Mod(\"" + mod.modId + "\") beside " + TOML);
        try {
            Class<?> c = Class.forName(modClass, true, Game.class.getClassLoader());
            try {
                c.getDeclaredField("INSTANCE").get(null);
                return;
            } catch (NoSuchFieldException ignored) {
            }
            for (var ctor : c.getDeclaredConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                Object[] args = new Object[p.length];
                boolean ok = true;
                for (int i = 0; i < p.length; i++) {
                    if (p[i] == IEventBus.class) args[i] = container.getEventBus();
                    else if (p[i] == ModContainer.class) args[i] = container;
                    else if (p[i] == net.neoforged.api.distmarker.Dist.class) args[i] = net.neoforged.api.distmarker.Dist.CLIENT;
                    else ok = false;
                }
                if (ok) {
                    ctor.setAccessible(true);
                    ctor.newInstance(args);
                    return;
                }
            }
            throw new IllegalStateException("no constructor NeoForge could call on " + modClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct mod " + mod.modId, e);
        }
    }

    /** The value of @Mod on a class, read from its bytes (the class is not loaded), or null. */
    private static String modAnnotation(String className) {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) return null;
            String[] found = new String[1];
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(MOD)) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("value")) found[0] = String.valueOf(value);
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return found[0];
        } catch (IOException e) {
            return null;
        }
    }

    /** Every class in the jar or folder that holds this toml (as FML scans a mod file). */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> out = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection conn = (JarURLConnection) toml.openConnection();
            try (JarFile jar = new JarFile(conn.getJarFileURL().getPath())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.endsWith(".class") && !n.contains("-")) out.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
        } else {
            try {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (!rel.contains("-")) out.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        out.sort(null);
        return out;
    }

    /** A class loader view holding just one metadata file, so ModMetadata reads the mods of one file. */
    private static final class SingleResource extends ClassLoader {
        private final URL url;
        SingleResource(URL url) { super(null); this.url = url; }
        @Override public Enumeration<URL> getResources(String name) { return java.util.Collections.enumeration(List.of(url)); }
    }

    @Override
    public String mainModId() {
        return mods.isEmpty() ? "" : mods.get(0).modId;
    }

    @Override
    public void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void serverStarted(net.minecraft.server.MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
    }

    @Override
    public void playerJoined(net.minecraft.class_3222 player) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerLeft(net.minecraft.class_3222 player) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void playerChangedWorld(net.minecraft.class_3222 player, net.minecraft.class_3218 origin, net.minecraft.class_3218 destination) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(
            player, origin.method_27983(), destination.method_27983()));
    }

    @Override
    public void clientJoined(net.minecraft.class_746 player) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void clientTick(net.minecraft.class_310 client) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
    }

    @Override
    public List<String> renderWorld(net.minecraft.class_4587 matrices, net.minecraft.class_4184 camera, net.minecraft.class_9779 tickCounter) {
        // Only the AFTER_TRANSLUCENT_BLOCKS stage is posted, whereas NeoForge fires this event for
        // each of its render stages during a frame.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
            net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, matrices, camera, tickCounter));
        // The list is always empty here, so no listener names or drawn output reach the caller.
        return new ArrayList<>();
    }

    @Override
    public net.minecraft.class_437 configScreen(String modId, net.minecraft.class_437 parent) {
        var container = ModList.get().getModContainerById(modId);
        if (container.isEmpty()) {
            Console.line("no config screen: no mod " + modId);
            return null;
        }
        var factory = container.get().getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class);
        if (factory.isEmpty()) {
            Console.line("no config screen: " + modId + " registered no IConfigScreenFactory");
            return null;
        }
        return factory.get().createScreen(container.get(), parent);
    }
}
