// Stand-in for the Staff Mod's StaffItemRenderer: draws the item held in a staff, one renderer per item id.
package opekope2.avm_staff.api.item.renderer;

import net.minecraft.class_1799;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_809;
import net.minecraft.class_811;

public abstract class StaffItemRenderer {
    /** Renderers by the id of the item in the staff. */
    public static final class_2378<StaffItemRenderer> REGISTRY = new class_2370<>(class_5321.method_29180(class_2960.method_60655("avm_staff", "staff_item_renderer")));

    /** Draws the held item of staffStack; matrices are at the staff's item slot, itemTransform is the staff model's. */
    public abstract void renderItemInStaff(class_1799 staffStack, class_809 itemTransform, class_811 mode, class_4587 matrices,
                                           class_4597 vertexConsumers, int light, int overlay);
}
