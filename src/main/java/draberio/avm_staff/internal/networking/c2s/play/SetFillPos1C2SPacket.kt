/*
 * Asks the server to record the first corner of a fill region for the sender. The packet has no
 * payload, so everything comes from server-side state. Before calling
 * CommandBlockHandler.fillSetPos1, the receiver checks the held staff, its selected ability and
 * the player's placement mode. Any failed check drops the request silently.
 */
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
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Packet to set fill position 1.
 */
class SetFillPos1C2SPacket : class_8710 {

    companion object {
        val ID = class_8710.class_9154<SetFillPos1C2SPacket>(
            class_2960.method_60655("avm_staff", "set_fill_pos1")
        )

        /**
         * The payload is empty: the writer writes nothing and the reader consumes nothing,
         * building a fresh instance each time.
         */
        val CODEC: class_9139<class_9129, SetFillPos1C2SPacket> =
            class_9139.method_56438(
                { _, _ -> },
                { _ -> SetFillPos1C2SPacket() }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // This runs on the queued task, and senders that are not class_3222 are
                    // ignored.
                    val player = context.player as? class_3222 ?: return@queue

                    // Validate the item held in the staff
                    val staffStack = player.method_6047()
                    // The main-hand stack must hold exactly class_1802.field_8866 in the staff.
                    // Any other inserted item stops the handler here.
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue

                    // Validate placement ability is selected
                    val ability = staffStack
                        .method_57825(
                            DataComponentTypes.SELECTED_ABILITY.get(),
                            AbilityDataComponent(1)
                        )
                        .selectedAbility
                    // A stack without the SELECTED_ABILITY component falls back to
                    // AbilityDataComponent(1), so it reads as ability 1 and is rejected. Only an
                    // explicit 3 continues. Once the FILL-mode check also passes, fillSetPos1 gets
                    // the player's method_51469 world, the player and null.
                    if (ability != 3) return@queue

                    // Validate player is in FILL mode
                    if (CommandBlockHandler.getPlacementMode(player.method_5667()) != PlacementMode.FILL) return@queue

                    // Set fill position 1
                    CommandBlockHandler.fillSetPos1(player.method_51469(), player, null)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SetFillPos1C2SPacket> = ID

    /**
     * The server repeats every check, so a packet sent while those conditions do not hold has no
     * effect.
     */
    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
