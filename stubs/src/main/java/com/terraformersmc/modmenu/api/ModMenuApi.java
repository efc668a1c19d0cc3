// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entry point a mod implements to offer its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The mod's config screen factory; the default opens nothing (null screen). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
