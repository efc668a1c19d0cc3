/*
 * Sends a projectile type index from client to server as one Int. The server receiver from
 * register passes it to CommandBlockHandler.setProjectileType for the sending player.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SelectProjectileTypeC2SPacket(val typeIndex: Int) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<SelectProjectileTypeC2SPacket>(
            class_2960.method_60655("avm_staff", "select_projectile_type")
        )

        /**
         * The writer and reader each handle one int in the same position, so both must change
         * together if the payload grows.
         */
        val CODEC: class_9139<class_9129, SelectProjectileTypeC2SPacket> =
            class_9139.method_56438(
                { value, buf -> buf.method_53002(value.typeIndex) },
                { buf -> SelectProjectileTypeC2SPacket(buf.readInt()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // The handler runs on the queued task and only for class_3222 senders. The
                    // index is forwarded unchanged, with no bounds check in this receiver.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setProjectileType(player.method_5667(), packet.typeIndex)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SelectProjectileTypeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
