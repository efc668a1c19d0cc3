// Stand-in for the Staff Mod's StaffUtil: reads what a staff holds and where its tip is.
package opekope2.avm_staff.util;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import opekope2.avm_staff.api.item.StaffItem;

public final class StaffUtil {
    private StaffUtil() {}

    /** The item in the staff, or null if stack is not a staff or the staff is empty. */
    public static class_1792 getItemInStaff(class_1799 stack) {
        class_1799 inner = StaffItem.getStackInStaff(stack);
        return inner == null || inner.method_7960() ? null : inner.method_7909();
    }

    /**
     * Roughly where the tip of a staff held in the main hand is: from the eyes, 1.2 blocks along the look,
     * 0.35 to the right of it and 0.3 down.
     */
    public static class_243 getApproximateStaffTipPosition(class_1309 user) {
        class_243 look = user.method_5720();
        double yawRad = Math.toRadians(user.method_36454());
        class_243 right = new class_243(-Math.cos(yawRad), 0.0, -Math.sin(yawRad));
        return user.method_33571()
            .method_1019(look.method_1021(1.2))
            .method_1019(right.method_1021(0.35))
            .method_1031(0.0, -0.3, 0.0);
    }
}
