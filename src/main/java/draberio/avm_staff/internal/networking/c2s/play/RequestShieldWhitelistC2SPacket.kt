/*
 * Empty request from a client for its shield whitelist; the server looks up the friends stored
 * under the sender's method_5667() value and sends them back in a ShieldWhitelistS2CPacket. Unlike
 * the object-based packets beside it, this is a class, so each send and each decode uses a new
 * instance.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.networking.s2c.play.ShieldWhitelistS2CPacket
import draberio.avm_staff.internal.staff.handler.getShieldFriendsForPlayer

class RequestShieldWhitelistC2SPacket() : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestShieldWhitelistC2SPacket> = ID

    companion object {
        val ID: class_8710.class_9154<RequestShieldWhitelistC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "request_shield_whitelist"))

        // No payload: nothing is written, and each read yields a fresh packet.
        val CODEC: class_9139<class_9129, RequestShieldWhitelistC2SPacket> =
            class_9139.method_56438(
                { _, _ -> },
                { RequestShieldWhitelistC2SPacket() }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    ShieldWhitelistS2CPacket(
                        getShieldFriendsForPlayer(player.method_5667()).toList()
                    ).sendTo(player)
                }
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
