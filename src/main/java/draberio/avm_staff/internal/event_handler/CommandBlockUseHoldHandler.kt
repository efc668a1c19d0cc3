package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1657
import net.minecraft.class_1802

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.ClientSurfaceState
import draberio.avm_staff.commandblock.ControlProjectileHud
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * Client-side checks for keeping the staff's use input held while one of its use loops is active,
 * and for blocking entity interaction while the staff is in hand.
 */
object CommandBlockUseHoldHandler {
    /** Beam target-select mode: false = held, true = bound. */
    var beamModeBound: Boolean = false

    /** Flips the beam target-select mode between held and bound. */
    fun onCycleBeamMode() {
        // Only this client's flag changes; the server is not told here.
        beamModeBound = !beamModeBound
    }

    /** True while the staff has a use loop alive (bound beam, surface-move grab, or control projectile). */
    fun shouldKeepUsing(player: class_1657): Boolean {
        val stack = player.method_6047()
        // Switching items ends any use loop at once.
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false
        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility
        // A bound beam runs on its own once started.
        if (beamModeBound && ability == 1) return true
        // The surface-move grab is tracked per player UUID, so only this player's own grab counts.
        if (ability == 3 && ClientSurfaceState.has(player.method_5667())) return true
        // Keep using while the control-projectile HUD is active.
        if (ability == 4 && ControlProjectileHud.active) return true
        // Any other ability, or a loop that is not active, lets the use input go.
        return false
    }

    /** True while the command block staff is in hand. */
    fun shouldBlockEntityInteraction(player: class_1657): Boolean =
        StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
}
