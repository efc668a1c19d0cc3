// Stand-in for Minecraft's ModelTransformation (intermediary class_809): an item model's display transform per mode.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_809 {
    /** NONE: identity in every mode. */
    public static final class_809 field_4301 = new class_809(new EnumMap<>(class_811.class));

    private final Map<class_811, class_804> transforms;

    public class_809(Map<class_811, class_804> transforms) {
        this.transforms = new EnumMap<>(class_811.class);
        this.transforms.putAll(transforms);
    }

    /** getTransformation. */
    public class_804 method_3503(class_811 mode) {
        return transforms.getOrDefault(mode, class_804.field_4284);
    }
}
