// The stand-in game's class loader: loads Minecraft, the loaders, the libraries and the mods itself and runs each class through Mixin.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;

public final class GameClassLoader extends ClassLoader {
    /** Loaded here (and transformed); everything else comes from the parent. */
    private static final String[] OWN = {
        "net.minecraft.", "com.mojang.", "dev.architectury.", "net.fabricmc.", "net.neoforged.", "thedarkcolour.",
        "software.bernie.", "me.shedaniel.", "com.terraformersmc.", "opekope2.", "draberio.", "standin.",
    };
    /** Never loaded here: the start itself (it lives once per JVM, beside Mixin). */
    private static final String[] PARENT = { "standin.boot.", "standin.Main", "standin.Boot" };

    static { registerAsParallelCapable(); }

    public GameClassLoader(ClassLoader parent) {
        super("standin-game", parent);
    }

    static boolean isOwn(String name) {
        for (String p : PARENT) if (name.equals(p) || (p.endsWith(".") && name.startsWith(p))) return false;
        for (String p : OWN) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isOwn(name)) throw new ClassNotFoundException(name);
        byte[] original = readClass(name);
        byte[] bytes = MixinSetup.transform(this, name, original);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed bytes of a class on the class path, or null. */
    byte[] readClass(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
