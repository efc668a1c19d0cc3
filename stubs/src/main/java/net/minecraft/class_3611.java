// Stand-in for Minecraft's Fluid (intermediary class_3611): a kind of fluid and the fluid tags it is in.
package net.minecraft;

import java.util.Set;

public class class_3611 {
    private final Set<class_6862<class_3611>> tags;
    private final class_3610 defaultState;

    @SafeVarargs
    public class_3611(class_6862<class_3611>... tags) {
        // Tags are fixed here. Minecraft binds them through the registry.
        this.tags = Set.of(tags);
        this.defaultState = new class_3610(this);
    }

    /** getDefaultState */
    public class_3610 method_15785() {
        return defaultState;
    }

    boolean isIn(class_6862<class_3611> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41173.method_10221(this);
        return id == null ? "fluid" : id.toString();
    }
}
