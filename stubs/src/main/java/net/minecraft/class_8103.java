// Stand-in for Minecraft's DamageTypeTags (intermediary class_8103), with the damage types each tag holds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_8103 {
    private static final Map<class_6862<class_8110>, Set<String>> MEMBERS = new HashMap<>();

    /** IS_FALL */
    public static final class_6862<class_8110> field_42250 = of("is_fall", "fall", "stalagmite");
    /** IS_EXPLOSION */
    public static final class_6862<class_8110> field_42249 = of("is_explosion", "explosion", "player_explosion");
    /** IS_PROJECTILE */
    public static final class_6862<class_8110> field_42247 = of("is_projectile", "arrow", "fireball", "unattributed_fireball");
    /** BYPASSES_INVULNERABILITY */
    public static final class_6862<class_8110> field_42242 = of("bypasses_invulnerability", "out_of_world", "generic_kill");

    /** Mojang name of IS_FALL (used by the NeoForge entry point). */
    public static final class_6862<class_8110> IS_FALL = field_42250;

    private static class_6862<class_8110> of(String path, String... msgIds) {
        class_6862<class_8110> tag = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(path));
        // Members here are a fixed list matched by message id; Minecraft's tags load from data.
        MEMBERS.put(tag, Set.of(msgIds));
        return tag;
    }

    /** Whether the damage type is in the tag. */
    public static boolean contains(class_6862<class_8110> tag, class_8110 type) {
        Set<String> ids = MEMBERS.get(tag);
        return ids != null && ids.contains(type.msgId());
    }
}
