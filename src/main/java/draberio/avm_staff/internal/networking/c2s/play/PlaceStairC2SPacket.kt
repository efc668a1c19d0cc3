/*
 * Requests one stair-placement step on the server, but only while the sender's staff holds the
 * class_1802.field_8866 item and has selected ability 3. The hand-written codec writes and reads
 * nothing, and each decode builds a new, empty instance. The checks run inside the queued task in
 * a fixed order and return early at the first one that fails.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import net.minecraft.class_3222

class PlaceStairC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<PlaceStairC2SPacket> {
        return ID
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<PlaceStairC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "place_stair"))

        val CODEC: class_9139<class_9129, PlaceStairC2SPacket> =
            class_9139.method_56438(
                { _, _ -> },
                { _ -> PlaceStairC2SPacket() }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                ctx.queue {
                    val player = ctx.player as? class_3222 ?: return@queue
                    val staff = player.method_6047()
                    if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) return@queue

                    // When the stack has no SELECTED_ABILITY component, the default
                    // AbilityDataComponent(1) is used, so a staff with no ability ever chosen
                    // fails the check below.
                    val data = staff.method_57825(
                        DataComponentTypes.SELECTED_ABILITY.get(),
                        AbilityDataComponent(1)
                    )

                    if (data.selectedAbility != 3) return@queue

                    CommandBlockHandler.placeStairStep(player.method_51469(), player)
                }
            }
        }
    }
}
