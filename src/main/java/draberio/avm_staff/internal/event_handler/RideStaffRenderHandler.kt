package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.ClientRideState

/**
 * While a player rides the command-block staff, the ride model draws the staff, so the held one is
 * hidden.
 */
object RideStaffRenderHandler {

    /**
     * A stack holding anything other than the command-block staff is never hidden. The riding
     * checks are skipped for it.
     */
    fun shouldHideHeldStaff(entity: class_1309, stack: class_1799): Boolean {
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false
        // With no local player, the safe call yields null, so only ClientRideState can decide.
        val uuid = entity.method_5667()
        // The local player counts as riding from RideHandler.mounted, and other players from
        // ClientRideState.
        return (uuid == class_310.method_1551().field_1724?.method_5667() && RideHandler.mounted) ||
            ClientRideState.isRiding(uuid)
    }
}
