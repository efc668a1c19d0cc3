/*
 * Sends a target UUID, a name and an allowed flag from client to server, setting whether that
 * entity counts as a friend for the sender's staff shield. The client calls sendToServer once
 * register has installed the receiver. CODEC turns the three fields into bytes and back. The
 * queued server task passes the class_3222 player and all three values to
 * CommandBlockHandler.setShieldFriendOnStaff.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Lets the client explicitly set friendship state for a specific entity in the staff shield.
 */
class SetShieldFriendC2SPacket(
    val friend: UUID,
    val name: String,
    val allowed: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetShieldFriendC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<SetShieldFriendC2SPacket>(
            class_2960.method_60655("avm_staff", "set_shield_friend")
        )

        /**
         * Fields are written in the order friend, name, allowed, and the decoder's three reads
         * follow that same order. Both lambdas must change together, or the UUID, string and
         * boolean would be read from the wrong bytes.
         */
        val CODEC = class_9139.method_56438<class_9129, SetShieldFriendC2SPacket>(
            { v, buf ->
                buf.method_10797(v.friend)
                buf.method_10814(v.name)
                buf.method_52964(v.allowed)
            },
            { buf -> SetShieldFriendC2SPacket(buf.method_10790(), buf.method_19772(), buf.readBoolean()) }
        )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // Packets whose context player is not a class_3222 do nothing.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setShieldFriendOnStaff(player, packet.friend, packet.name, packet.allowed)
                }
            }
        }
    }
}
