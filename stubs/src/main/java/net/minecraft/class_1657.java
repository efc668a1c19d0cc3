// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory;
    private boolean creative;
    /** experienceLevel / totalExperience / experienceProgress */
    public int field_7520, field_7495;
    public float field_7510;

    /**
     * A player of that name and UUID in the world. The inventory may be shared (the local client player
     * and its server player hold the same one); null makes a new one.
     */
    public class_1657(class_1937 world, UUID uuid, String name, class_1661 inventory) {
        super(class_1299.field_6097, world);
        this.name = name;
        method_5826(uuid);
        this.inventory = inventory != null ? inventory : new class_1661(this);
        method_5996(class_5134.field_23719).method_6192(0.1);
        method_5996(class_5134.field_23721).method_6192(1.0);
        addAttribute(class_5134.field_23723, 4.0);
        addAttribute(class_5134.field_47758, 4.5);
        addAttribute(class_5134.field_47759, 3.0);
    }

    /** getGameProfile's name */
    public String getProfileName() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173) return inventory.method_7391();
        if (slot == class_1304.field_6171) return inventory.field_7544.get(0);
        return super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            inventory.field_7547.set(inventory.field_7545, stack);
        } else if (slot == class_1304.field_6171) {
            inventory.field_7544.set(0, stack);
        } else {
            super.method_5673(slot, stack);
        }
    }

    /** isCreative */
    public boolean method_7337() {
        return creative;
    }

    /** Switches between creative and survival (the game's game mode). */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean method_5679(class_1282 source) {
        return super.method_5679(source) || (creative && !source.method_48789(class_8103.field_42242));
    }

    @Override
    protected void onLanding(float fallDistance) {
        if (!creative) super.onLanding(fallDistance);
    }

    /** attack: hits the target with the attack damage attribute (a player attack), pushing it away. */
    public void method_7324(class_1297 target) {
        if (target == null || target == this || !target.method_5805()) return;
        // Full damage every swing; the game scales it by attack cooldown and adds criticals and
        // sweeps.
        float damage = (float) method_45325(class_5134.field_23721);
        // The source is a mob attack here; the game uses a player attack source.
        if (target.method_5643(method_37908().method_48963().mobAttack(this), damage) && target instanceof class_1309 living) {
            double yaw = Math.toRadians(method_36454());
            living.takeKnockback(0.5, Math.sin(yaw), -Math.cos(yaw));
        }
    }

    /**
     * interact: a right click on the entity with that hand. The entity's own interaction first; if it
     * passes, the held item's use-on-entity (for living entities).
     */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        if (method_7325()) return class_1269.field_5811;
        class_1269 result = entity.method_5688(this, hand);
        if (result.method_23665()) return result;
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && entity instanceof class_1309 living) {
            return stack.method_7909().method_7847(stack, this, living, hand);
        }
        return class_1269.field_5811;
    }

    /** giveItemStack: into the inventory; what does not fit stays in the stack. */
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    /** dropItem: the stack thrown from the player's eyes as an item entity; null for an empty stack. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, method_23317(), method_23320() - 0.3, method_23321(), stack);
        // Ten-tick delay and a random toss; the game waits forty ticks and throws along the look
        // direction.
        item.method_6988();
        world.method_8649(item);
        return item;
    }

    /** sendMessage: chat, or the action bar above the hotbar. */
    public void method_7353(class_2561 message, boolean overlay) {
        standin.Console.event(overlay ? "actionbar" : "chat", message.getString());
    }

    /** Mojang displayClientMessage */
    public void displayClientMessage(class_2561 message, boolean overlay) {
        method_7353(message, overlay);
    }

    /** addExperience: points, carried over into levels. */
    public void method_7255(int points) {
        field_7510 += (float) points / nextLevelExperience();
        field_7495 = Math.max(0, field_7495 + points);
        while (field_7510 < 0.0f) {
            float f = field_7510 * nextLevelExperience();
            if (field_7520 > 0) {
                method_7316(-1);
                field_7510 = 1.0f + f / nextLevelExperience();
            } else {
                method_7316(-1);
                field_7510 = 0.0f;
            }
        }
        while (field_7510 >= 1.0f) {
            field_7510 = (field_7510 - 1.0f) * nextLevelExperience();
            method_7316(1);
            field_7510 /= nextLevelExperience();
        }
    }

    /** addExperienceLevels */
    public void method_7316(int levels) {
        field_7520 += levels;
        if (field_7520 < 0) {
            field_7520 = 0;
            field_7510 = 0.0f;
            field_7495 = 0;
        }
    }

    /** getNextLevelExperience: points from this level to the next. */
    public int nextLevelExperience() {
        if (field_7520 >= 30) return 112 + (field_7520 - 30) * 9;
        return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }

    @Override
    public class_3419 getSoundCategory() {
        return class_3419.field_15248;
    }

    @Override
    public String describe() {
        return method_5628() + " player " + name;
    }
}
