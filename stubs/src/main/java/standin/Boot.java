// Boots the stand-in game: a fresh class loader with the mods' mixins applied, and the game inside it.
package standin;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import standin.boot.GameClassLoader;
import standin.boot.MixinSetup;
import standin.boot.ModMetadata;

public final class Boot {
    private Boot() {}

    /**
     * Boots a fresh game ("fabric" or "neoforge") with its files under workDir/run and returns a function that runs
     * newline-separated console actions and returns what they printed. Callable from any class loader (java.* types only).
     */
    @SuppressWarnings("unchecked")
    public static Function<String, String> start(String loader, Path workDir) {
        return (Function<String, String>) newGame(loader, workDir, null);
    }

    /** Boots a game that prints to out as it goes, and feeds it the lines of in until `quit` or the end of input. */
    public static void console(String loader, Path workDir, BufferedReader in, PrintStream out) {
        Object game = newGame(loader, workDir, out);
        try {
            Method m = game.getClass().getMethod("console", BufferedReader.class);
            m.invoke(game, in);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newGame(String loader, Path workDir, PrintStream out) {
        ClassLoader app = Boot.class.getClassLoader();
        Map<String, String> configs = new LinkedHashMap<>();
        for (ModMetadata mod : ModMetadata.read(loader, app)) for (String config : mod.mixinConfigs) configs.putIfAbsent(config, mod.modId);
        GameClassLoader gameLoader = new GameClassLoader(app);
        MixinSetup.start(gameLoader, configs);
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(gameLoader);
        try {
            Class<?> game = Class.forName("standin.Game", true, gameLoader);
            return game.getConstructor(String.class, Path.class, PrintStream.class).newInstance(loader, workDir.toAbsolutePath(), out);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start the stand-in game", e);
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error e) throw e;
        return new IllegalStateException(t);
    }
}
