/*
 * Carries a player's list of named command strings, with an optional icon id per entry, from
 * client to server and stores it there. The codec writes a count followed by three strings per
 * entry and reads them back in that same order, so the write and read lambdas must change
 * together. On receipt a task is queued for the game thread. It stores the entries in
 * ServerCustomCommands and, if the staff in the stack from player.method_6047() holds
 * class_1802.field_8866, it also writes them into that stack's CUSTOM_COMMANDS component.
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
import draberio.avm_staff.commandblock.ServerCustomCommands
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.CustomCommandsComponent

/**
 * Client → Server: sync custom commands list.
 * Persists to ServerCustomCommands and, when the staff holds a command block,
 * to the ItemStack DataComponent as well.
 */
class SyncCustomCommandsC2SPacket(
    val entries: List<Pair<String, String>>,
    val icons: List<String> = emptyList()
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SyncCustomCommandsC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID = class_8710.class_9154<SyncCustomCommandsC2SPacket>(
            class_2960.method_60655("avm_staff", "sync_custom_commands")
        )
        // These limits apply when encoding: at most 64 entries are sent, and every name, command
        // and icon string is cut to 512 characters. The decoder clamps the count to the same 64,
        // so a count of 100 read from the wire becomes 64 and a negative one becomes 0.
        private const val MAX_ENTRIES = 64
        private const val MAX_LEN     = 512

        val CODEC: class_9139<class_9129, SyncCustomCommandsC2SPacket> = class_9139.method_56438(
            { packet, buf ->
                val capped = packet.entries.take(MAX_ENTRIES)
                buf.method_10804(capped.size)
                capped.forEachIndexed { i, (name, cmd) ->
                    buf.method_10814(name.take(MAX_LEN))
                    buf.method_10814(cmd.take(MAX_LEN))
                    // Icons are matched to entries by index, so with three entries and one icon,
                    // entries 2 and 3 are sent with "minecraft:command_block".
                    buf.method_10814(packet.icons.getOrElse(i) { "minecraft:command_block" }.take(MAX_LEN))
                }
            },
            { buf ->
                val size = buf.method_10816().coerceIn(0, MAX_ENTRIES)
                val icons = mutableListOf<String>()
                // Each element reads the name, then the command, then the icon. The also block
                // appends the icon as each pair is built, so icons[i] stays aligned with
                // entries[i].
                SyncCustomCommandsC2SPacket(List(size) {
                    Pair(
                        buf.method_19772(),
                        buf.method_19772()
                    ).also { icons += buf.method_19772() }
                }, icons)
            }
        )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                context.queue {
                    // This check runs inside the queued task, so a context player that is not a
                    // class_3222 ends the task with nothing stored.
                    val player = context.player as? class_3222 ?: return@queue

                    // Update server-side store
                    ServerCustomCommands.set(player.method_5667(), player.method_5477().string, packet.entries)

                    // Also persist to the held staff's ItemStack DataComponent
                    val stack = player.method_6047()
                    // Icons are kept only in the item component, not in ServerCustomCommands. The
                    // new component replaces whatever list the stack held, and any entry without
                    // an icon at its index gets the command block default.
                    if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866) {
                        stack.method_57379(DataComponentTypes.CUSTOM_COMMANDS.get(), CustomCommandsComponent(
                            packet.entries.mapIndexed { i, (name, cmd) ->
                                CustomCommandsComponent.Entry(name, cmd, packet.icons.getOrElse(i) { "minecraft:command_block" })
                            }
                        ))
                    }
                }
            }
        }
    }
}
