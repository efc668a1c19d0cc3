// Mixin's global properties for the stand-in game: a plain map.
package standin.boot;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class GlobalProperties implements IGlobalPropertyService {
    /**
     * One static map serves every instance, and keys resolved from the same name reach the same
     * value.
     */
    private static final Map<String, Object> VALUES = new HashMap<>();

    record Key(String name) implements IPropertyKey {}

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(((Key) key).name()); }

    @Override public synchronized void setProperty(IPropertyKey key, Object value) { VALUES.put(((Key) key).name(), value); }

    @SuppressWarnings("unchecked")
    @Override public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
        Object v = VALUES.get(((Key) key).name());
        return v != null ? (T) v : defaultValue;
    }

    @Override public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
        Object v = VALUES.get(((Key) key).name());
        return v != null ? v.toString() : defaultValue;
    }
}
