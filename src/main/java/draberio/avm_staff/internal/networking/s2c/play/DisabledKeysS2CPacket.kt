/*
 * Keeps each client's copy of CommandBlockConfig.disabledStaffKeys in step with the server's. The
 * server calls sendTo for one player or broadcast for all online players, and both build a packet
 * from a copy of the current keys. The codec sends a var-int count followed by each key as a
 * string. The client's queued handler swaps the whole set for the received keys.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Server → client: re-snapshots [CommandBlockConfig.disabledStaffKeys] into the
 * client's config.
 */
class DisabledKeysS2CPacket(val keys: List<String>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DisabledKeysS2CPacket> = ID

    // No-op: this packet only travels server → client.
    fun sendToServer() {}

    companion object {
        val ID: class_8710.class_9154<DisabledKeysS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "disabled_keys"))

        val CODEC: class_9139<class_9129, DisabledKeysS2CPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10804(v.keys.size)
                    v.keys.forEach(buf::method_10814)
                },
                { buf ->
                    val n = buf.method_10816()
                    // List(n) calls its builder for indexes 0 to n-1 in order, so the keys come
                    // back in the order they were written.
                    DisabledKeysS2CPacket(List(n) { buf.method_19772() })
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        // Clearing first makes this a replacement, not a merge, so keys the server
                        // has since re-enabled disappear on the client.
                        CommandBlockConfig.disabledStaffKeys.clear()
                        CommandBlockConfig.disabledStaffKeys.addAll(packet.keys)
                    }
                }
            }
        }

        /**
         * toList copies the keys when the packet is built. Later changes to the config don't alter
         * a packet already made, and a receiver that clears this same collection can't empty the
         * list it is about to add.
         */
        fun sendTo(player: class_3222) =
            NetworkManager.sendToPlayer(player, DisabledKeysS2CPacket(CommandBlockConfig.disabledStaffKeys.toList()))

        /**
         * One packet, built once from the current keys, goes to every player in the server's
         * player list.
         */
        fun broadcast(server: MinecraftServer) =
            NetworkManager.sendToPlayers(
                server.method_3760().method_14571(),
                DisabledKeysS2CPacket(CommandBlockConfig.disabledStaffKeys.toList())
            )
    }
}
