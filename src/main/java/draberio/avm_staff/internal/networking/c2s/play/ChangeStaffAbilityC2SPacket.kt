package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * Sent when Z + scroll picks an ability; the server writes it into the held staff, the only place
 * the selected ability is stored.
 */
class ChangeStaffAbilityC2SPacket(val ability: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ChangeStaffAbilityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<ChangeStaffAbilityC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "change_staff_ability"))

        /**
         * The ability travels as a var-int. Its range is checked only on receipt.
         */
        val CODEC: class_9139<class_9129, ChangeStaffAbilityC2SPacket> =
            class_9139.method_56438(
                { value, buf -> buf.method_10804(value.ability) },
                { buf -> ChangeStaffAbilityC2SPacket(buf.method_10816()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    // A context whose player is not a server player is ignored.
                    val player = context.player as? class_3222 ?: return@queue
                    // Only a command-block staff in the main hand is changed, and only to one of
                    // the six abilities.
                    val staff = player.method_6047()
                    if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) return@queue
                    // Values outside 1..6 are dropped without any reply.
                    if (packet.ability !in 1..6) return@queue
                    staff.method_57379(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(packet.ability))
                }
            }
        }
    }
}
