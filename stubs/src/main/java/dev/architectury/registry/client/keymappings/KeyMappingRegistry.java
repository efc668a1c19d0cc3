// Stand-in for Architectury's KeyMappingRegistry: registers a mod's key bindings with the client.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {}

    /** The registered bindings, in order; the stand-in client's key input reaches every class_304 it made. */
    public static final List<class_304> MAPPINGS = new ArrayList<>();

    public static void register(class_304 mapping) {
        if (!MAPPINGS.contains(mapping)) MAPPINGS.add(mapping);
    }
}
