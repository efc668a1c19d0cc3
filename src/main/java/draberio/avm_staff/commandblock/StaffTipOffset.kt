package draberio.avm_staff.commandblock

import net.minecraft.class_1306
import net.minecraft.class_1657
import net.minecraft.class_243
import net.minecraft.class_310

/**
 * The stored tip-position offset ([CommandBlockConfig.staffTipForward/Right/Up]),
 * relative to the player eye. **Two sets**: one for the first-person view and one
 * for the third-person view; they auto-switch with first-person.
 */
object StaffTipOffset {

    private fun firstPersonFor(player: class_1657): Boolean {
        val mc = class_310.method_1551()
        // Only the local player can be in first-person; every other player uses the third-person
        // set.
        return player === mc.field_1724 && mc.field_1690.method_31044().method_31034()
    }

    /** The view-appropriate offset values (first-person vs. third-person set). */
    fun curForward(player: class_1657): Double =
        if (firstPersonFor(player)) CommandBlockConfig.staffTipForward else CommandBlockConfig.staffTip3Forward

    /** Sign depends on the player's main arm. */
    fun curRight(player: class_1657): Double {
        // The stored right offset assumes one arm; for the other main arm it is mirrored by
        // negating it.
        val base = if (firstPersonFor(player)) CommandBlockConfig.staffTipRight else CommandBlockConfig.staffTip3Right
        val mc = class_310.method_1551()
        // The local player's arm is read from the client options, any other player's from the
        // entity itself.
        val arm = if (player === mc.field_1724) mc.field_1690.method_42552().method_41753() else player.method_6068()
        return if (arm == class_1306.field_6182) base else -base
    }

    fun curUp(player: class_1657): Double =
        if (firstPersonFor(player)) CommandBlockConfig.staffTipUp else CommandBlockConfig.staffTip3Up

    /** The LOCAL player's current view — for the calibrate HUD to read/write the active set. */
    fun localFirstPerson(): Boolean {
        val mc = class_310.method_1551()
        return mc.field_1690.method_31044().method_31034()
    }

    /** Add [dFwd]/[dRight]/[dUp] to the chosen set, clamped to 4 blocks. */
    fun nudge(first: Boolean, dFwd: Double, dRight: Double, dUp: Double) {
        val c = CommandBlockConfig
        if (first) {
            // Each axis is clamped separately to [-4, 4]; a +1 nudge at 3.5 stores 4.0, not 4.5.
            c.staffTipForward = (c.staffTipForward + dFwd).coerceIn(-4.0, 4.0)
            c.staffTipRight = (c.staffTipRight + dRight).coerceIn(-4.0, 4.0)
            c.staffTipUp = (c.staffTipUp + dUp).coerceIn(-4.0, 4.0)
        } else {
            c.staffTip3Forward = (c.staffTip3Forward + dFwd).coerceIn(-4.0, 4.0)
            c.staffTip3Right = (c.staffTip3Right + dRight).coerceIn(-4.0, 4.0)
            c.staffTip3Up = (c.staffTip3Up + dUp).coerceIn(-4.0, 4.0)
        }
    }

    /**
     * Priority is the stored ride tip, then a fresh third-person capture, then an estimate from
     * eye, look and the offsets.
     */
    fun tipPosition(player: class_1657, tickDelta: Float): class_243 {
        // PRIMARY: the tip stored in RideStaffTips for this player, if present.
        RideStaffTips.get(player.method_5667())?.let { return it }
        // Outside the first-person view: the fresh captured third-person tip, if any.
        if (!firstPersonFor(player)) {
            StaffTipTracker.currentThird(player.method_5667())?.let { return it }
        }
        // Fallback: estimate from the eye position and look direction plus the stored offsets.
        val eye = player.method_5836(tickDelta)
        val look = player.method_5828(tickDelta).method_1029()
        var right = look.method_1036(class_243(0.0, 1.0, 0.0))
        // Falls back to +X when the look points almost straight up or down, since the cross
        // product with world up then nearly vanishes and cannot be normalized.
        right = (if (right.method_1027() < 1e-6) class_243(1.0, 0.0, 0.0) else right.method_1029())
        // Recomputed from right and look so the three axes are mutually perpendicular even when
        // looking up or down.
        val up = right.method_1036(look).method_1029()
        return eye
            .method_1019(look.method_1021(curForward(player)))
            .method_1019(right.method_1021(curRight(player)))
            .method_1019(up.method_1021(curUp(player)))
    }
}
