/*
 * Turns shield joining on or off for the sending player by carrying one boolean to the server.
 * register installs the receiver for ID, and each incoming packet is decoded by CODEC. On the
 * queued task, setShieldJoiningForPlayer receives the player's method_5667() value and the flag.
 * The setting is therefore keyed by that value, not by the player object.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.setShieldJoiningForPlayer

class SetShieldJoiningC2SPacket(val enabled: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetShieldJoiningC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<SetShieldJoiningC2SPacket>(
            class_2960.method_60655("avm_staff", "set_shield_joining")
        )

        /**
         * The payload is a single boolean, written and read back with no other bytes.
         */
        val CODEC = class_9139.method_56438<class_9129, SetShieldJoiningC2SPacket>(
            { v, buf -> buf.method_52964(v.enabled) },
            { buf -> SetShieldJoiningC2SPacket(buf.readBoolean()) }
        )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // Senders that are not a class_3222 are skipped, so the joining setting
                    // changes only for those that pass the cast.
                    val player = context.player as? class_3222 ?: return@queue
                    setShieldJoiningForPlayer(player.method_5667(), packet.enabled)
                }
            }
        }
    }
}
