// Starts the real Mixin library once per JVM and hands it each class the stand-in game loads.
package standin.boot;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

public final class MixinSetup {
    private MixinSetup() {}

    private static final Object LOCK = new Object();
    private static final Set<String> CONFIGS = new HashSet<>();
    private static IMixinTransformer transformer;
    private static boolean defaultPhase;

    /** Starts Mixin (first call only), adds the given configs (config name -> mod id; each once) and moves to the DEFAULT phase. */
    public static void start(GameClassLoader loader, Map<String, String> configs) {
        synchronized (LOCK) {
            GameMixinService.loader = loader;
            if (transformer == null) {
                MixinBootstrap.init();
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            }
            configs.forEach((config, modId) -> {
                if (CONFIGS.add(config)) Mixins.addConfiguration(config, new IMixinConfigSource() {
                    @Override public String getId() { return modId; }
                    @Override public String getDescription() { return "mod " + modId; }
                });
            });
            if (!defaultPhase) {
                gotoPhase(MixinEnvironment.Phase.INIT);
                gotoPhase(MixinEnvironment.Phase.DEFAULT);
                defaultPhase = true;
            }
            if (transformer == null) {
                GameMixinService service = (GameMixinService) MixinService.getService();
                transformer = service.transformerFactory().createTransformer();
            }
        }
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    /** Runs one class through Mixin; bytes is null for a class that is not on the class path (Mixin may generate it). */
    static byte[] transform(GameClassLoader loader, String name, byte[] bytes) {
        synchronized (LOCK) {
            if (transformer == null) return bytes;
            GameClassLoader before = GameMixinService.loader;
            GameMixinService.loader = loader;
            try {
                if (bytes == null) return transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                return transformer.transformClassBytes(name, name, bytes);
            } finally {
                GameMixinService.loader = before;
            }
        }
    }
}
