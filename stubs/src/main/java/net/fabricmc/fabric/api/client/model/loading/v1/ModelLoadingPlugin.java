// Stand-in for Fabric API's ModelLoadingPlugin: lets a mod ask for extra (standalone) models to be loaded.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    /** Ids of the extra models every registered plugin asked for. */
    Set<class_2960> EXTRA_MODELS = new LinkedHashSet<>();

    void onInitializeModelLoader(Context pluginContext);

    /** The stand-in loads models once, at registration. */
    static void register(ModelLoadingPlugin plugin) {
        plugin.onInitializeModelLoader(ids -> EXTRA_MODELS.addAll(Arrays.asList(ids)));
    }

    @FunctionalInterface
    interface Context {
        void addModels(class_2960... ids);
    }
}
