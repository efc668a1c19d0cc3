// Stand-in for FML's ModContainer (net.neoforged.fml.ModContainer): one loaded mod, its mod bus and its extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = new IEventBus();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /** The mod bus: registration and lifecycle (setup) events for this mod are posted here. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers an extension (e.g. an IConfigScreenFactory) under its point type, replacing any earlier one. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    /** The extension registered for that point type, if any (how the mod list finds the config screen). */
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
