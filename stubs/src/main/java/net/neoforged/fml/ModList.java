// Stand-in for FML's ModList (net.neoforged.fml.ModList): the loaded mods by id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /**
     * Stand-in loader: creates the container for a mod id read from neoforge.mods.toml (or returns the one
     * already there) and makes it the mod being loaded (ModLoadingContext), so its @Mod class can be constructed.
     */
    public ModContainer addMod(String modId) {
        ModContainer container = mods.computeIfAbsent(modId, ModContainer::new);
        ModLoadingContext.get().setActiveContainer(container);
        return container;
    }
}
