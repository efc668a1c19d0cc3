// Stand-in for Minecraft's ModelIdentifier (intermediary class_1091): a model id plus its variant.
package net.minecraft;

import java.util.Objects;

public class class_1091 {
    private final class_2960 id;
    private final String variant;

    public class_1091(class_2960 id, String variant) {
        this.id = id;
        this.variant = variant;
    }

    /** id. */
    public class_2960 comp_2875() { return id; }

    /** variant. */
    public String comp_2876() { return variant; }

    // Mojang name (ModelResourceLocation.standalone, NeoForge), used under commandblock/neoforge/.
    public static class_1091 standalone(class_2960 id) { return new class_1091(id, "standalone"); }

    @Override public boolean equals(Object o) {
        return o instanceof class_1091 m && m.id.equals(id) && m.variant.equals(variant);
    }
    @Override public int hashCode() { return Objects.hash(id, variant); }
    @Override public String toString() { return id + "#" + variant; }
}
