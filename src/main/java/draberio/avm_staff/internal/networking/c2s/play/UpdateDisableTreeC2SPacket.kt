/*
 * A client sends the full list of keys to disable, and the server swaps in that list as its new
 * disabled set. The codec writes a varint count followed by each string, and reads the same count
 * of strings back, so an empty list travels as a single zero. The receiver queues its work onto
 * the server thread. There it checks the sender's permission, replaces the shared
 * CommandBlockConfig set, stores it with the world and pushes it to every client, in that order,
 * then confirms in chat.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.WorldDisableStore
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket

/**
 * Sent by a client asking the server to replace its disabled staff keys, saved with the world.
 * Requires op level 2 on the server.
 */
class UpdateDisableTreeC2SPacket(val disabled: List<String>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateDisableTreeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UpdateDisableTreeC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "update_disable_tree")
            )

        const val REQUIRED_PERMISSION_LEVEL = 2

        /**
         * The reader must mirror the writer: count first, then exactly that many strings. Changing
         * either side alone breaks decoding.
         */
        val CODEC: class_9139<class_9129, UpdateDisableTreeC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10804(v.disabled.size)
                    v.disabled.forEach(buf::method_10814)
                },
                { buf ->
                    val n = buf.method_10816()
                    UpdateDisableTreeC2SPacket(List(n) { buf.method_19772() })
                }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // Packets whose context has no server player are dropped without a reply.
                    val player = context.player as? class_3222 ?: return@queue
                    // A player below level 2 gets only the chat message, and the stored keys stay
                    // as they were.
                    if (!player.method_5687(REQUIRED_PERMISSION_LEVEL)) {
                        player.method_7353(
                            class_2561.method_43470("§7[§6Staff§7] §cNo permission for disabled features."),
                            false
                        )
                        return@queue
                    }
                    // Clearing first makes the packet a full replacement, so any key left out of
                    // the list is enabled again.
                    CommandBlockConfig.disabledStaffKeys.clear()
                    CommandBlockConfig.disabledStaffKeys.addAll(packet.disabled)
                    // Saving happens before the broadcast, so the stored copy already matches what
                    // the clients receive.
                    WorldDisableStore.save(player.field_13995)
                    // Every client replaces its copy, so the locks show for all players at once.
                    DisabledKeysS2CPacket.broadcast(player.field_13995)
                    player.method_7353(
                        class_2561.method_43470("§7[§6Staff§7] §aDisabled features saved."),
                        false
                    )
                }
            }
        }
    }
}
