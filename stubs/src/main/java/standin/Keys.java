// GLFW key names (without the GLFW_KEY_ prefix) to key codes, read from LWJGL's GLFW class file without loading GLFW.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

final class Keys {
    private Keys() {}

    private static final Map<String, Integer> CODES = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            if (in == null) throw new IllegalStateException("lwjgl-glfw is not on the class path");
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && value instanceof Integer code) {
                        String key = name.substring("GLFW_KEY_".length());
                        CODES.put(key, code);
                        NAMES.putIfAbsent(code, key);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The GLFW key code of a name such as Z, V, TAB, LEFT_ALT, GRAVE_ACCENT, ESCAPE, 1, F3 (case-insensitive). */
    static int code(String name) {
        Integer code = CODES.get(name.toUpperCase(java.util.Locale.ROOT));
        if (code == null) throw new Words.Usage("unknown key '" + name + "' (GLFW names without GLFW_KEY_, e.g. Z TAB LEFT_ALT GRAVE_ACCENT)");
        return code;
    }

    static String name(int code) {
        return NAMES.getOrDefault(code, String.valueOf(code));
    }
}
