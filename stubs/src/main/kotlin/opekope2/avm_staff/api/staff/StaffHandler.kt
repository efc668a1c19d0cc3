// Stand-in for the Staff Mod's StaffHandler (opekope2.avm_staff.api.staff): what a staff does with the item it holds.
package opekope2.avm_staff.api.staff

import dev.architectury.event.EventResult
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_9285

/**
 * One handler per item id, kept in [REGISTRY]; the staff item sends each of its hooks to the handler
 * of the item it holds. The defaults do nothing and pass.
 */
open class StaffHandler {
    /** The attribute modifiers of a staff holding this handler's item. */
    open val attributeModifiers: class_9285
        get() = StaffAttributeModifiersComponentBuilder.standinDefault()

    /** Ticks the staff can be used (held down) for; 0 = cannot be held. */
    open fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int = 0

    open fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> =
        class_1271.method_22430(staffStack)

    open fun usageTick(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {}

    open fun onStoppedUsing(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {}

    open fun useOnBlock(
        staffStack: class_1799, world: class_1937, user: class_1309, target: class_2338, side: class_2350, hand: class_1268,
    ): class_1269 = class_1269.field_5811

    open fun useOnEntity(staffStack: class_1799, world: class_1937, user: class_1309, target: class_1309, hand: class_1268): class_1269 =
        class_1269.field_5811

    open fun attackEntity(staffStack: class_1799, world: class_1937, attacker: class_1309, target: class_1297, hand: class_1268): EventResult =
        EventResult.pass()

    open fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {}

    companion object {
        /** Staff handlers by the id of the item in the staff. */
        @JvmField
        val REGISTRY: class_2378<StaffHandler> = class_2370(class_5321.method_29180(class_2960.method_60655("avm_staff", "staff_handler")))
    }
}
