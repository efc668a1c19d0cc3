// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named render layer (texture and blending), by name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1921 {
    private static final Map<String, class_1921> CACHE = new HashMap<>();

    private final String name;

    protected class_1921(String name) { this.name = name; }

    private static class_1921 of(String name) {
        synchronized (CACHE) { return CACHE.computeIfAbsent(name, class_1921::new); }
    }

    /** getEntityTranslucent: entity geometry with that texture, blended. */
    public static class_1921 method_23580(class_2960 texture) {
        return of("entity_translucent[" + texture + "]");
    }

    /** The layer items are drawn in (item_entity_translucent_cull over the block atlas). */
    public static class_1921 standinItemLayer() {
        return of("item_entity_translucent_cull");
    }

    /** The layer particles of one texture sheet are drawn in. */
    public static class_1921 standinParticleLayer(class_3999 sheet) {
        return of("particles/" + sheet);
    }

    // Mojang name (RenderType.entityTranslucent), used under commandblock/neoforge/.
    public static class_1921 entityTranslucent(class_2960 texture) { return method_23580(texture); }

    public String standinName() { return name; }

    @Override public String toString() { return name; }
}
