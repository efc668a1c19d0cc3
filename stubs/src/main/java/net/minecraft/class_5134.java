// Stand-in for Minecraft's EntityAttributes (intermediary class_5134), registered into the ATTRIBUTE registry.
package net.minecraft;

public class class_5134 {
    /** MAX_HEALTH */
    public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20.0, 1.0, 1024.0);
    /** MOVEMENT_SPEED */
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    /** ATTACK_DAMAGE */
    public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    /** ATTACK_SPEED */
    public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    /** JUMP_STRENGTH */
    public static final class_6880<class_1320> field_23728 = register("generic.jump_strength", 0.42, 0.0, 32.0);
    /** BLOCK_INTERACTION_RANGE */
    public static final class_6880<class_1320> field_47758 = register("player.block_interaction_range", 4.5, 0.0, 64.0);
    /** ENTITY_INTERACTION_RANGE */
    public static final class_6880<class_1320> field_47759 = register("player.entity_interaction_range", 3.0, 0.0, 64.0);
    /** SCALE */
    public static final class_6880<class_1320> field_47760 = register("generic.scale", 1.0, 0.0625, 16.0);

    private static class_6880<class_1320> register(String path, double fallback, double min, double max) {
        return class_2378.method_47985(class_7923.field_41190, class_2960.method_60656(path),
                new class_1320("attribute.name." + path, fallback, min, max));
    }
}
