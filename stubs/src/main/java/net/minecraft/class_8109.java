// Stand-in for Minecraft's DamageSources (intermediary class_8109): the world's ready-made damage sources.
package net.minecraft;

public class class_8109 {
    private static final class_8110 GENERIC = new class_8110("generic");
    private static final class_8110 MAGIC = new class_8110("magic");
    private static final class_8110 FLY_INTO_WALL = new class_8110("flyIntoWall");
    private static final class_8110 OUT_OF_WORLD = new class_8110("out_of_world");
    private static final class_8110 FALL = new class_8110("fall");
    private static final class_8110 ON_FIRE = new class_8110("onFire");
    private static final class_8110 EXPLOSION = new class_8110("explosion");
    private static final class_8110 PLAYER_EXPLOSION = new class_8110("player_explosion");
    private static final class_8110 ARROW = new class_8110("arrow");
    private static final class_8110 FIREBALL = new class_8110("fireball");
    private static final class_8110 UNATTRIBUTED_FIREBALL = new class_8110("unattributed_fireball");
    private static final class_8110 MOB_ATTACK = new class_8110("mob");
    private static final class_8110 PLAYER_ATTACK = new class_8110("player");

    private final class_1282 generic = new class_1282(GENERIC);
    private final class_1282 magic = new class_1282(MAGIC);
    private final class_1282 flyIntoWall = new class_1282(FLY_INTO_WALL);
    private final class_1282 outOfWorld = new class_1282(OUT_OF_WORLD);
    private final class_1282 fall = new class_1282(FALL);
    private final class_1282 onFire = new class_1282(ON_FIRE);

    public class_1282 generic() {
        return generic;
    }

    /** magic */
    public class_1282 method_48831() {
        return magic;
    }

    /** flyIntoWall */
    public class_1282 method_48828() {
        return flyIntoWall;
    }

    /** outOfWorld */
    public class_1282 method_48829() {
        return outOfWorld;
    }

    /** fall (tagged IS_FALL) */
    public class_1282 fall() {
        return fall;
    }

    public class_1282 onFire() {
        return onFire;
    }

    /** By the exploding entity, charged to whoever set it off. */
    public class_1282 explosion(class_1297 source, class_1297 attacker) {
        // Minecraft picks PLAYER_EXPLOSION when source and attacker are both non-null; here only
        // the attacker's type counts.
        return new class_1282(attacker instanceof class_1309 ? PLAYER_EXPLOSION : EXPLOSION, source, attacker);
    }

    public class_1282 arrow(class_1297 arrow, class_1297 shooter) {
        return new class_1282(ARROW, arrow, shooter);
    }

    public class_1282 fireball(class_1297 fireball, class_1297 shooter) {
        // Minecraft charges a shooterless fireball to itself; here the attacker stays null.
        return new class_1282(shooter == null ? UNATTRIBUTED_FIREBALL : FIREBALL, fireball, shooter);
    }

    public class_1282 mobAttack(class_1309 attacker) {
        // Unlike Minecraft, which always uses the mob type, a class_1657 attacker gets the player
        // type.
        return new class_1282(attacker instanceof class_1657 ? PLAYER_ATTACK : MOB_ATTACK, attacker);
    }
}
