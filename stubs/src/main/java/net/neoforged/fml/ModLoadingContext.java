// Stand-in for FML's ModLoadingContext: which mod is being constructed right now.
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    /** Stand-in loader: the container whose @Mod class is being constructed (ModList.addMod sets it; it stays the last one added). */
    public void setActiveContainer(ModContainer container) {
        this.active = container;
    }
}
