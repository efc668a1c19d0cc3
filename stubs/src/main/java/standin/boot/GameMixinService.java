// The Mixin service of the stand-in game: where Mixin finds classes, their bytes and the mixin configs.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class GameMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /** The game class loader Mixin works for right now. */
    static volatile GameClassLoader loader;

    private final IContainerHandle container = new ContainerHandleVirtual(getName());

    IMixinTransformerFactory transformerFactory() {
        return getInternal(IMixinTransformerFactory.class);
    }

    private static ClassLoader current() {
        ClassLoader l = loader;
        return l != null ? l : GameMixinService.class.getClassLoader();
    }

    @Override public String getName() { return "StandinGame"; }
    @Override public boolean isValid() { return true; }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return Collections.emptyList(); }
    @Override public InputStream getResourceAsStream(String name) { return current().getResourceAsStream(name); }
    @Override protected ILogger createLogger(String name) { return new Logger(name); }

    // IClassProvider
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, current()); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, current()); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, GameMixinService.class.getClassLoader());
    }

    // IClassBytecodeProvider
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }
    /**
     * runTransformers is ignored here: the node always comes from the class file bytes as found on
     * the class path, while in Mixin's interface true asks for the bytes after other transformers
     * ran.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = current().getResourceAsStream(path)) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's log: warnings and errors to standard error, the rest dropped (-Dstandin.mixin.debug=true shows all). */
    static final class Logger extends LoggerAdapterAbstract {
        private static final boolean ALL = Boolean.getBoolean("standin.mixin.debug");
        Logger(String id) { super(id); }
        @Override public String getType() { return "StandinGame"; }
        private boolean shown(Level level) { return ALL || level == Level.WARN || level == Level.ERROR || level == Level.FATAL; }
        @Override public void catching(Level level, Throwable t) { if (shown(level)) { System.err.println("[mixin/" + level + "] caught"); t.printStackTrace(); } }
        @Override public void log(Level level, String message, Object... params) {
            if (!shown(level)) return;
            StringBuilder sb = new StringBuilder();
            int p = 0, i = 0;
            Throwable t = null;
            while (i < message.length()) {
                // Each {} takes the next parameter, and a {} with none left is printed as is, as
                // in log4j; unlike log4j, a backslash before {} does not escape it.
                if (message.startsWith("{}", i) && params != null && p < params.length) { sb.append(params[p++]); i += 2; }
                else sb.append(message.charAt(i++));
            }
            if (params != null && params.length > p && params[params.length - 1] instanceof Throwable th) t = th;
            System.err.println("[mixin/" + level + "] " + sb);
            if (t != null) t.printStackTrace();
        }
        @Override public void log(Level level, String message, Throwable t) {
            if (!shown(level)) return;
            System.err.println("[mixin/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }
        /**
         * Returns t without writing anything, while Mixin's logger contract has throwing log the
         * throwable before it is thrown.
         */
        @Override public <T extends Throwable> T throwing(T t) { return t; }
    }
}
