// Stand-in for Minecraft's Item (intermediary class_1792): a kind of item, its default components and its use hooks.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    /** BLOCK_ITEMS: each block's item. */
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(settings.components));
    }

    /** The components every new stack of this item starts with. */
    Map<class_9331<?>, Object> defaultComponents() {
        return components;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** getMaxCount */
    public int method_7882() {
        Object max = components.get(class_9334.field_50071);
        return max instanceof Integer i ? i : 1;
    }

    /** getDefaultStack */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** getName: the English name made from the item id. */
    public class_2561 method_7848() {
        // This is plain English text here; Minecraft returns translatable text from the item's
        // translation key.
        return class_2561.method_43470(class_2248.englishName(class_7923.field_41178.method_10221(this)));
    }

    // ---- Use hooks: called by the game (names as agreed for the stand-ins) ----

    /** use */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(hand == class_1268.field_5808 ? user.method_6047() : user.method_6079());
    }

    /** useOnBlock */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** useOnEntity */
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** inventoryTick */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    /** usageTick */
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    /** onStoppedUsing */
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
    }

    /** getMaxUseTime */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unregistered item" : id.toString();
    }

    /** Stand-in for Minecraft's Item.Settings (intermediary class_1792$class_1793). */
    public static class class_1793 {
        final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793() {
            components.put(class_9334.field_50071, 64);
        }

        /** component */
        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            return method_57349(class_9334.field_50071, maxCount);
        }

        /** maxDamage: also makes the item unstackable. */
        public class_1793 method_7895(int maxDamage) {
            method_57349(class_9334.field_50072, maxDamage);
            method_57349(class_9334.field_50071, 1);
            return method_57349(class_9334.field_50073, 0);
        }

        /** food */
        public class_1793 method_19265(class_4174 food) {
            return method_57349(class_9334.field_50075, food);
        }
    }
}
