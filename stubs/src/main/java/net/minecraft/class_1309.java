// Stand-in for Minecraft's LivingEntity (intermediary class_1309).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a living entity's health, five base attributes, status effects, equipment, item use and
 * walking physics, all checked from its own tick. Damage passes through invulnerability frames,
 * resistance and knockback before health falls, and reaching zero triggers the death handling.
 */
public class class_1309 extends class_1297 {
    private static final class_2960 HEALTH_BOOST_ID = class_2960.method_60656("effect.health_boost");
    private static final class_2960 SPEED_ID = class_2960.method_60656("effect.speed");
    private static final class_2960 SLOWNESS_ID = class_2960.method_60656("effect.slowness");

    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float lastDamageTaken;
    private boolean dead;
    protected class_1799 activeItemStack = empty();
    protected class_1268 activeHand;
    protected int itemUseTimeLeft;
    /** bodyYaw / prevBodyYaw / headYaw / prevHeadYaw */
    public float field_6283, field_6220, field_6241, field_6259;
    /** Walking input of this tick (set by the game for players): sideways, forward, in -1..1. */
    public float sidewaysSpeed, forwardSpeed;
    public boolean jumping;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        addAttribute(class_5134.field_23716, type.getDefaultMaxHealth());
        addAttribute(class_5134.field_23719, 0.7);
        addAttribute(class_5134.field_23721, 2.0);
        addAttribute(class_5134.field_23728, 0.42);
        addAttribute(class_5134.field_47760, 1.0);
        health = method_6063();
    }

    protected static class_1799 empty() {
        return new class_1799(class_1802.field_8162);
    }

    protected void addAttribute(class_6880<class_1320> attribute, double base) {
        class_1324 instance = new class_1324(attribute);
        instance.method_6192(base);
        attributes.put(attribute.comp_349(), instance);
    }

    // ---- attributes and health ----

    /** getAttributeInstance: null if this entity does not have that attribute. */
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attribute == null ? null : attributes.get(attribute.comp_349());
    }

    /** getAttributeValue */
    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = method_5996(attribute);
        return instance == null ? attribute.comp_349().getDefaultValue() : instance.method_6194();
    }

    @Override
    protected float getScale() {
        return (float) method_45325(class_5134.field_47760);
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth (kept within 0..max health) */
    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(method_6063(), health));
    }

    /** getMaxHealth */
    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    /** heal */
    public void method_6025(float amount) {
        if (health > 0.0f) method_6033(health + amount);
    }

    public boolean isDead() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0f;
    }

    // ---- damage and death ----

    /**
     * damage: unless invulnerable, dead or cancelled by the loaders' ALLOW_DAMAGE, takes the amount off
     * health (less any that hurt invulnerability already took, less resistance) and dies at zero.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (world == null || world.field_9236) return false;
        if (method_5679(source) || isDead()) return false;
        if (!standin.Hooks.allowDamage(this, source, amount)) return false;
        float taken = amount;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            taken = amount - lastDamageTaken;
            lastDamageTaken = amount;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
        }
        // Only resistance reduces the amount here; no armor, absorption or protection enchantments
        // are applied, unlike the game.
        class_1293 resistance = effects.get(class_1294.field_5907.comp_349());
        if (resistance != null && !source.method_48789(class_8103.field_42242)) {
            taken *= Math.max(0.0f, 1.0f - 0.2f * (resistance.getAmplifier() + 1));
        }
        class_1297 attacker = source.method_5529();
        if (attacker != null && source.method_5526() == attacker && attacker != this) {
            double dx = attacker.method_23317() - method_23317(), dz = attacker.method_23321() - method_23321();
            takeKnockback(0.4, dx, dz);
        }
        method_6033(health - taken);
        if (isDead()) onDeath(source);
        return true;
    }

    /** takeKnockback: pushed away from (x, z) by strength. */
    public void takeKnockback(double strength, double x, double z) {
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-4) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - z / len * strength);
        field_6037 = true;
    }

    /** onDeath: tells the loaders (AFTER_DEATH); everything but players leaves the world. */
    public void onDeath(class_1282 source) {
        if (dead) return;
        dead = true;
        if (this instanceof class_1657 || method_5797() != null) {
            standin.Console.event("chat", method_5477().getString() + " died (" + source.getName() + ")");
        }
        for (standin.Hooks.AfterDeath l : standin.Hooks.AFTER_DEATH) l.died(this, source);
        // Removal is immediate and nothing is dropped, unlike the game, which plays a death
        // animation for about 20 ticks and drops loot before removing the entity.
        if (!(this instanceof class_1657)) remove(RemovalReason.KILLED);
    }

    /** Back to life (a respawning player). */
    public void revive() {
        dead = false;
        unsetRemoved();
        method_6033(method_6063());
        field_6017 = 0;
    }

    @Override
    protected void onLanding(float fallDistance) {
        float safe = 3.0f;
        class_1293 slowFalling = effects.get(class_1294.field_5906.comp_349());
        if (slowFalling != null) return;
        int damage = (int) Math.ceil(fallDistance - safe);
        if (damage > 0 && world != null && !world.field_9236) method_5643(world.method_48963().fall(), damage);
    }

    @Override
    protected void onOutOfWorld() {
        if (world != null) method_5643(world.method_48963().method_48829(), 4.0f);
    }

    // ---- status effects ----

    /** addStatusEffect: instant effects act at once; otherwise added, or upgraded if stronger or longer. */
    public boolean method_6092(class_1293 effect) {
        class_1291 type = effect.getEffectType().comp_349();
        if (type.isInstant()) {
            type.applyUpdateEffect(this, effect.getAmplifier());
            return true;
        }
        class_1293 old = effects.get(type);
        // A weaker or shorter effect is refused and a stronger one simply replaces the old one;
        // the game instead keeps the replaced longer effect hidden and restores it when the
        // stronger one runs out.
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || (old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()))) {
            return false;
        }
        if (old != null) onEffectRemoved(old);
        effects.put(type, effect);
        onEffectAdded(effect);
        return true;
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> type) {
        class_1293 removed = effects.remove(type.comp_349());
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    /** clearStatusEffects */
    public boolean method_6012() {
        if (effects.isEmpty()) return false;
        for (class_1293 e : new ArrayList<>(effects.values())) onEffectRemoved(e);
        effects.clear();
        return true;
    }

    /** Mojang removeAllEffects */
    public boolean removeAllEffects() {
        return method_6012();
    }

    /** hasStatusEffect */
    public boolean method_6059(class_6880<class_1291> type) {
        return effects.containsKey(type.comp_349());
    }

    /** getActiveStatusEffects: each active effect by its effect entry. */
    public Map<class_6880<class_1291>, class_1293> method_6088() {
        Map<class_6880<class_1291>, class_1293> out = new LinkedHashMap<>();
        for (class_1293 e : effects.values()) out.put(e.getEffectType(), e);
        return out;
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /**
     * Only health boost, speed, slowness and glowing change the entity when added or removed.
     * Other effects' attribute modifiers, such as strength on attack damage, are not applied here,
     * unlike the game.
     */
    private void onEffectAdded(class_1293 effect) {
        int level = effect.getAmplifier() + 1;
        switch (effect.getEffectType().comp_349().getName()) {
            case "health_boost" -> modifier(class_5134.field_23716, HEALTH_BOOST_ID, 4.0 * level, class_1322.class_1323.field_6328);
            case "speed" -> modifier(class_5134.field_23719, SPEED_ID, 0.2 * level, class_1322.class_1323.field_6331);
            case "slowness" -> modifier(class_5134.field_23719, SLOWNESS_ID, -0.15 * level, class_1322.class_1323.field_6331);
            case "glowing" -> method_5834(true);
            default -> { }
        }
    }

    private void onEffectRemoved(class_1293 effect) {
        switch (effect.getEffectType().comp_349().getName()) {
            case "health_boost" -> {
                method_5996(class_5134.field_23716).method_6200(HEALTH_BOOST_ID);
                method_6033(health);
            }
            case "speed" -> method_5996(class_5134.field_23719).method_6200(SPEED_ID);
            case "slowness" -> method_5996(class_5134.field_23719).method_6200(SLOWNESS_ID);
            case "glowing" -> method_5834(false);
            default -> { }
        }
    }

    private void modifier(class_6880<class_1320> attribute, class_2960 id, double value, class_1322.class_1323 op) {
        class_1324 instance = method_5996(attribute);
        if (instance == null) return;
        instance.method_6200(id);
        instance.method_26835(new class_1322(id, value, op));
    }

    private void tickStatusEffects() {
        for (class_1293 e : new ArrayList<>(effects.values())) {
            if (!e.update(this)) {
                class_1291 type = e.getEffectType().comp_349();
                if (effects.get(type) == e) {
                    effects.remove(type);
                    onEffectRemoved(e);
                }
            }
        }
    }

    // ---- equipment and hands ----

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        class_1799 s = equipment.get(slot);
        return s == null ? empty() : s;
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173);
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173, stack);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** Mojang getMainHandItem */
    public class_1799 getMainHandItem() {
        return method_6047();
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return method_5998(class_1268.field_5810);
    }

    /** getMainArm */
    public class_1306 method_6068() {
        // Always returns the right arm, unlike the game, where mobs can be left-handed and players
        // choose their main arm.
        return class_1306.field_6183;
    }

    // ---- using items ----

    /** setCurrentHand: starts using the item in that hand (its max use time counts down). */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeItemStack = stack;
        activeHand = hand;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }

    /** isUsingItem */
    public boolean method_6115() {
        return !activeItemStack.method_7960();
    }

    /** getActiveHand */
    public class_1268 method_6058() {
        return activeHand == null ? class_1268.field_5808 : activeHand;
    }

    /** getItemUseTimeLeft */
    public int method_6014() {
        return itemUseTimeLeft;
    }

    /** stopUsingItem: the item's stopped-using hook, then not using anything. */
    public void method_6075() {
        if (method_6115()) {
            class_1799 stack = activeItemStack;
            stack.method_7909().method_7840(stack, world, this, itemUseTimeLeft);
        }
        clearActiveItem();
    }

    /** clearActiveItem */
    public void clearActiveItem() {
        activeItemStack = empty();
        activeHand = null;
        itemUseTimeLeft = 0;
    }

    /** One tick of item use: stops if the stack left the hand, else the item's usage tick. */
    protected void tickActiveItemStack() {
        if (!method_6115()) return;
        class_1799 inHand = method_5998(method_6058());
        if (inHand.method_7960() || inHand.method_7909() != activeItemStack.method_7909()) {
            clearActiveItem();
            return;
        }
        activeItemStack = inHand;
        activeItemStack.method_7909().method_7852(world, this, activeItemStack, itemUseTimeLeft);
        if (--itemUseTimeLeft <= 0 && method_6115()) clearActiveItem();
    }

    // ---- ticking ----

    @Override
    public void method_5773() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        baseTick();
        if (method_31481()) return;
        if (world != null && !world.field_9236) tickStatusEffects();
        tickActiveItemStack();
        if (handSwingTicks > 0) handSwingTicks--;
        tickMovement();
        if (this instanceof class_1657) {
            field_6241 = method_36454();
            float diff = wrapDegrees(method_36454() - field_6283);
            if (Math.abs(diff) > 50.0f) field_6283 += diff - Math.signum(diff) * 50.0f;
        }
    }

    /** jump: upward at the jump strength (plus jump boost); only from the ground. */
    public void method_6043() {
        if (!method_24828()) return;
        double jump = method_45325(class_5134.field_23728);
        class_1293 boost = effects.get(class_1294.field_5913.comp_349());
        if (boost != null) jump += 0.1 * (boost.getAmplifier() + 1);
        class_243 v = method_18798();
        method_18800(v.field_1352, jump, v.field_1350);
        method_24830(false);
        field_6007 = true;
    }

    /** Walking, jumping, gravity, drag and collisions. */
    protected void tickMovement() {
        if (isDead()) return;
        class_243 v = method_18798();
        double vx = v.field_1352, vy = v.field_1351, vz = v.field_1350;
        if (forwardSpeed != 0 || sidewaysSpeed != 0) {
            double speed = method_45325(class_5134.field_23719) * (method_24828() ? 1.0 : 0.2) * (method_5715() ? 0.3 : 1.0);
            double yawRad = Math.toRadians(method_36454());
            double sin = Math.sin(yawRad), cos = Math.cos(yawRad);
            double f = forwardSpeed, s = sidewaysSpeed;
            double len = Math.sqrt(f * f + s * s);
            if (len > 1) { f /= len; s /= len; }
            vx += (s * cos - f * sin) * speed;
            vz += (f * cos + s * sin) * speed;
        }
        if (jumping && method_24828()) {
            method_6043();
            vy = method_18798().field_1351;
            jumping = false;
        }
        move(vx, vy, vz);
        v = method_18798();
        vx = v.field_1352;
        vy = v.field_1351;
        vz = v.field_1350;
        class_1293 levitation = effects.get(class_1294.field_5902.comp_349());
        if (levitation != null) {
            vy += (0.05 * (levitation.getAmplifier() + 1) - vy) * 0.2;
            field_6017 = 0;
        } else if (!method_5740()) {
            boolean slowFalling = vy <= 0 && effects.containsKey(class_1294.field_5906.comp_349());
            vy -= slowFalling ? 0.01 : 0.08;
            if (slowFalling) field_6017 = 0;
        }
        double friction = method_24828() ? 0.546 : 0.91;
        method_18800(vx * friction, vy * 0.98, vz * friction);
    }

    private static float wrapDegrees(float degrees) {
        float f = degrees % 360.0f;
        if (f >= 180.0f) f -= 360.0f;
        if (f < -180.0f) f += 360.0f;
        return f;
    }

    @Override
    public void method_5847(float headYaw) {
        field_6241 = headYaw;
    }

    /** swingHand: the arm swing others see (not printed). */
    public void method_6104(class_1268 hand) {
        handSwingTicks = 6;
        swingHand = hand;
    }

    /** The hand last swung and the ticks left of the swing. */
    public class_1268 swingHand;
    public int handSwingTicks;

    /** Mojang yBodyRot / yBodyRotO / yHeadRot / yHeadRotO */
    public float getYBodyRot() {
        return field_6283;
    }

    public float getYBodyRotO() {
        return field_6220;
    }

    public float getYHeadRot() {
        return field_6241;
    }

    public float getYHeadRotO() {
        return field_6259;
    }

    /** For the game's status line: the active effects. */
    public List<class_1293> effectList() {
        return new ArrayList<>(effects.values());
    }
}
