/*
 * Places a named structure template on the server at a block position chosen by the client. The
 * client sends the name and coordinates with sendToServer. The server's registered receiver
 * decodes them through CODEC and, in a queued task, checks the held ability, resolves the name to
 * a template, places it and reports the outcome to the player. An invalid name, a missing template
 * or a placement exception each ends with a chat error instead of a placement.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3492
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Sent client → server when the player confirms structure placement.
 * Places the named structure template at the given position.
 */
class ConfirmStructurePlacementC2SPacket(
    val name: String,
    val x: Int,
    val y: Int,
    val z: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ConfirmStructurePlacementC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<ConfirmStructurePlacementC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "confirm_structure_placement"))

        // Fields are written in the order name, then x, y and z as var-ints, and the decoder's
        // argument order must match exactly.
        val CODEC: class_9139<class_9129, ConfirmStructurePlacementC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10814(v.name)
                    buf.method_10804(v.x)
                    buf.method_10804(v.y)
                    buf.method_10804(v.z)
                },
                { buf ->
                    ConfirmStructurePlacementC2SPacket(
                        buf.method_19772(),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_10816(),
                    )
                },
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                ctx.queue {
                    val player = ctx.getPlayer() as? class_3222 ?: return@queue
                    // Only a held staff reporting ability 6 may place a structure; any other
                    // result, including null, ends the task silently.
                    if (CommandBlockHandler.heldStaffAbility(player) != 6) return@queue

                    val world = player.method_51469()
                    val structureManager = world.method_14183()

                    // Surrounding spaces and capitals are removed first, so " Foo:Bar " is looked
                    // up as foo:bar. A string that still isn't a valid identifier yields null.
                    val id = class_2960.method_12829(packet.name.trim().lowercase())
                    if (id == null) {
                        player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cInvalid structure name §f${packet.name}"), false)
                        return@queue
                    }

                    val template = structureManager.method_15094(id).orElse(null)
                    if (template == null) {
                        player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cNo structure named §f$id"), false)
                        return@queue
                    }

                    // The same position is passed as both the placement position and the pivot,
                    // along with a fresh class_3492 and world.field_9229.
                    val pos = class_2338(packet.x, packet.y, packet.z)
                    try {
                        template.method_15172(
                            world,
                            pos,
                            pos,
                            class_3492(),
                            world.field_9229,
                            3,
                        )
                        player.method_7353(class_2561.method_43470("§7[§6Structure§7] §aPlaced §f$id"), true)
                        // Uses the tip position CommandBlockHandler already knows and falls back
                        // to StaffUtil's approximation when that is null.
                        val tip = CommandBlockHandler.getKnownStaffTip(player)
                            ?: StaffUtil.getApproximateStaffTipPosition(player)
                        val cmdStr = "§fplace §btemplate §6${id} §a${pos.method_10263()} §d${pos.method_10264()} §e${pos.method_10260()}"
                        CommandBlockHandler.showCommandBillboardAt(world, player, tip, cmdStr)
                    } catch (e: Exception) {
                        // Any exception from placement or from the follow-up messages is caught
                        // here and its message is shown, so a failure doesn't escape the queued
                        // task.
                        player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cError: §f${e.message}"), false)
                    }
                }
            }
        }
    }
}
