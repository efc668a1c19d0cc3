// Stand-in for the Staff Mod's staff item: an Item holding one item, whose hooks go to the StaffHandler of that item.
package opekope2.avm_staff.api.item;

import dev.architectury.event.EventResult;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7923;
import net.minecraft.class_809;
import net.minecraft.class_811;
import net.minecraft.class_9331;
import opekope2.avm_staff.api.item.renderer.StaffItemRenderer;
import opekope2.avm_staff.api.staff.StaffHandler;

/**
 * Registered as avm_staff:staff when this class is first used; the held item is the stack's
 * avm_staff:staff_item component. Every hook looks up StaffHandler.REGISTRY by the held item's id
 * and does nothing (passes) when the staff is empty or no handler is registered for that item.
 */
public class StaffItem extends class_1792 {
    /** The item in the staff (a one-item stack). */
    public static final class_9331<class_1799> STAFF_ITEM = class_2378.method_10230(class_7923.field_49658,
        class_2960.method_60655("avm_staff", "staff_item"), class_9331.<class_1799>method_57873().method_57881(com.mojang.serialization.Codec.STRING.xmap(
            id -> new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id))), held -> class_7923.field_41178.method_10221(held.method_7909()).toString())).method_57880());

    public static final StaffItem STAFF = class_2378.method_10230(class_7923.field_41178,
        class_2960.method_60655("avm_staff", "staff"), new StaffItem(new class_1792.class_1793().method_7889(1)));

    public StaffItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** A staff holding one of inner's item (inner empty: an empty staff); the stand-in game's `give staff`. */
    public static class_1799 standinStaff(class_1799 inner) {
        class_1799 staff = new class_1799(STAFF);
        if (!inner.method_7960()) {
            class_1799 one = inner.method_7972();
            one.method_7939(1);
            staff.method_57379(STAFF_ITEM, one);
        }
        return staff;
    }

    /** The stack in the staff (empty when the staff is empty), or null when stack is not a staff. */
    public static class_1799 getStackInStaff(class_1799 stack) {
        if (!(stack.method_7909() instanceof StaffItem)) return null;
        class_1799 inner = stack.method_57824(STAFF_ITEM);
        return inner == null ? class_1799.field_8037 : inner;
    }

    private static class_2960 heldItemId(class_1799 staffStack) {
        class_1799 inner = getStackInStaff(staffStack);
        if (inner == null || inner.method_7960()) return null;
        return class_7923.field_41178.method_10221(inner.method_7909());
    }

    /** The handler of the item in the staff, or null. */
    public static StaffHandler handlerOf(class_1799 staffStack) {
        class_2960 id = heldItemId(staffStack);
        return id == null ? null : StaffHandler.REGISTRY.method_10223(id);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        StaffHandler handler = handlerOf(stack);
        return handler == null ? class_1271.method_22430(stack) : handler.use(stack, world, user, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        StaffHandler handler = handlerOf(context.method_8041());
        if (handler == null) return class_1269.field_5811;
        return handler.useOnBlock(context.method_8041(), context.method_8045(), context.method_8036(),
            context.method_8037(), context.method_8038(), context.method_20287());
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? class_1269.field_5811 : handler.useOnEntity(stack, user.method_37908(), user, entity, hand);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) handler.tick(stack, world, entity, slot, selected);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) handler.usageTick(stack, world, user, remainingUseTicks);
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) handler.onStoppedUsing(stack, world, user, remainingUseTicks);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? 0 : handler.getMaxUseTime(stack, user.method_37908(), user);
    }

    /** Left click on an entity with this staff (the Staff Mod's attack event); interruptFalse cancels the attack. */
    public EventResult attackEntity(class_1799 stack, class_1937 world, class_1309 attacker, class_1297 target, class_1268 hand) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? EventResult.pass() : handler.attackEntity(stack, world, attacker, target, hand);
    }

    /** Draws the held item through its StaffItemRenderer; false when there is none for that item. */
    public static boolean renderItemInStaff(class_1799 staffStack, class_809 itemTransform, class_811 mode, class_4587 matrices,
                                            class_4597 vertexConsumers, int light, int overlay) {
        class_2960 id = heldItemId(staffStack);
        StaffItemRenderer renderer = id == null ? null : StaffItemRenderer.REGISTRY.method_10223(id);
        if (renderer == null) return false;
        renderer.renderItemInStaff(staffStack, itemTransform, mode, matrices, vertexConsumers, light, overlay);
        return true;
    }
}
