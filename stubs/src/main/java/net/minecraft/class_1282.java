// Stand-in for Minecraft's DamageSource (intermediary class_1282).
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_8110 type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1282(class_8110 type, class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_8110 type) {
        this(type, null, null);
    }

    public class_8110 getType() {
        return type;
    }

    /** getSource: the entity that dealt the damage directly (an arrow, a TNT, the attacker itself). */
    public class_1297 method_5526() {
        return source;
    }

    /** getAttacker: the entity responsible (the arrow's shooter, the TNT's igniter). */
    public class_1297 method_5529() {
        return attacker;
    }

    /** isIn: whether this damage's type is in the tag. */
    public boolean method_48789(class_6862<class_8110> tag) {
        return class_8103.contains(tag, type);
    }

    /** Mojang name of isIn (used by the NeoForge entry point). */
    public boolean is(class_6862<class_8110> tag) {
        return method_48789(tag);
    }

    /** The message id. */
    public String getName() {
        return type.msgId();
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.msgId() + (attacker != null ? " by " + attacker.method_5864().toShortString() : "") + ")";
    }
}
