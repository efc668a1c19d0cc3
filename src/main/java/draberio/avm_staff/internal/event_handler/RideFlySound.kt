package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1101
import net.minecraft.class_1113
import net.minecraft.class_310
import net.minecraft.class_3419

import draberio.avm_staff.content.ModSounds

/**
 * The flight loop while the local player rides the staff. It follows the rider, grows louder
 * with speed, rises in pitch as forward flight blends in, and ends itself once the rider is
 * dismounted or gone.
 */
class RideFlySound : class_1101(ModSounds.FLY_LOOP, class_3419.field_15248, class_1113.method_43221()) {

    /**
     * Starts at the base volume 0.4 and at the rider's position, before the first tick moves it.
     */
    init {
        field_5446 = true
        field_5451 = 0
        field_5442 = 0.4f
        follow()
    }

    override fun method_16896() {
        val player = class_310.method_1551().field_1724
        if (player == null || player.method_31481() || !RideHandler.mounted) {
            method_24876()
            return
        }
        follow()
        val speed = player.method_18798().method_1033().toFloat()
        // Example: a speed of 0.5 gives 0.7. A speed of 1.0 or more is capped at full volume.
        field_5442 = (0.4f + speed * 0.6f).coerceAtMost(1.0f)
        // Example: a blend of 0 gives pitch 0.9, and a blend of 1 gives 1.2.
        field_5441 = 0.9f + RideHandler.staffBlend * 0.3f
    }

    private fun follow() {
        val player = class_310.method_1551().field_1724 ?: return
        field_5439 = player.method_23317()
        field_5450 = player.method_23318()
        field_5449 = player.method_23321()
    }
}
