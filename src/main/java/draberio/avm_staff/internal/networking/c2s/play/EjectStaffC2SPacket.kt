package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1542
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil

/**
 * Sent when a staff ride ends in a crash: the server throws the held command-block staff out of
 * the main hand as an item.
 */
object EjectStaffC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<EjectStaffC2SPacket> = ID

    val ID = class_8710.class_9154<EjectStaffC2SPacket>(
        class_2960.method_60655("avm_staff", "eject_staff")
    )

    /**
     * The packet carries no data, so the codec is built from the single instance.
     */
    val CODEC: class_9139<class_9129, EjectStaffC2SPacket> = class_9139.method_56431(EjectStaffC2SPacket)

    fun register() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.C2S,
            ID,
            CODEC
        ) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                val staff = player.method_6047()
                // Without a command-block staff in the main hand, the request does nothing.
                if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) return@queue
                val world = player.method_51469()
                val eye = player.method_33571()
                // The item leaves from just below the eyes, thrown a little along the look.
                val item = class_1542(world, eye.field_1352, eye.field_1351 - 0.3, eye.field_1350, staff.method_7972())
                // Example: looking straight along +Z gives a velocity of (0, 0, 0.3).
                item.method_18799(player.method_5720().method_1021(0.3))
                item.method_6988()
                world.method_8649(item)
                // This runs after the item entity is built from the stack. It removes the whole
                // count from the main hand.
                staff.method_7934(staff.method_7947())
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
