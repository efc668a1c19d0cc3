/*
 * Keeps a client-side list of custom commands, each with a name, command text and icon, stored as
 * a pretty-printed JSON array in the config folder. Each edit through add, update or remove calls
 * save, which marks a pending local edit, sends the list to the server and rewrites the file.
 * loadFromHeldStaff replaces the list with the held staff's copy unless a local edit is still
 * pending.
 */
package draberio.avm_staff.internal.command

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_1802
import net.minecraft.class_310
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.CustomCommandsComponent
import draberio.avm_staff.internal.networking.c2s.play.SyncCustomCommandsC2SPacket

object CustomCommandStore {
    val commands = mutableListOf<CustomCommand>()

    private val configPath: Path get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_customcommands.json")

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    // set by local edits; cleared once the held staff's list matches the local one
    private var pendingLocalEdit = false

    fun add(name: String, command: String, icon: String = "minecraft:command_block"): CustomCommand {
        // A blank name falls back to "Command" and a blank icon to the command block id, while the
        // command text is only trimmed and may end up empty.
        val cmd = CustomCommand(name.trim().ifEmpty { "Command" }, command.trim(), icon.trim().ifEmpty { "minecraft:command_block" })
        commands.add(cmd)
        save()
        return cmd
    }

    /**
     * The entry is changed in place, so the change is saved only if cc is one of the entries in
     * commands.
     */
    fun update(cc: CustomCommand, name: String, command: String, icon: String = cc.icon) {
        cc.name = name.trim().ifEmpty { "Command" }
        cc.command = command.trim()
        cc.icon = icon.trim().ifEmpty { "minecraft:command_block" }
        save()
    }

    fun remove(cc: CustomCommand) {
        commands.remove(cc)
        save()
    }

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            // The list is cleared only after the file is found to exist and parses, so a missing
            // or unreadable file leaves the current commands as they are; a malformed entry is
            // skipped and the rest are kept.
            val root = JsonParser.parseString(path.readText()).asJsonArray
            commands.clear()
            for (el in root) runCatching {
                val obj = el.asJsonObject

                // An entry without a name is dropped, a missing command becomes empty text, and a
                // missing icon becomes the command block id.
                if (!obj.has("name")) return@runCatching

                val name = obj.get("name").asString
                val command = if (obj.has("command")) obj.get("command").asString else ""
                val icon = if (obj.has("icon")) obj.get("icon").asString else "minecraft:command_block"
                commands += CustomCommand(name, command, icon)
            }
        } catch (_: Exception) {}
    }

    fun save() {
        // The flag is set before syncing, so a later loadFromHeldStaff cannot replace this edit
        // with the staff's older list. A failed sync is ignored and the file is still written.
        pendingLocalEdit = true
        runCatching { syncToServer() }
        try {
            val arr = JsonArray()
            for (cmd in commands) {
                arr.add(JsonObject().apply {
                    addProperty("name", cmd.name)
                    addProperty("command", cmd.command)
                    addProperty("icon", cmd.icon)
                })
            }
            val path = configPath
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (_: Exception) {}
    }

    fun syncToServer() {
        // The name-command pairs and the icons are sent as two lists in the same order, so index i
        // in each list refers to the same command.
        SyncCustomCommandsC2SPacket(commands.map { it.name to it.command }, commands.map { it.icon }).sendToServer()
    }

    fun loadFromHeldStaff() {
        try {
            val player = class_310.method_1551().field_1724 ?: return
            val stack = player.method_6047()
            // The list is read only when StaffUtil.getItemInStaff returns class_1802.field_8866.
            // Otherwise the local list is left unchanged.
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return

            // A staff without the component gives an empty list, which clears the local commands
            // when no edit is pending.
            val staffList = stack.method_57824(DataComponentTypes.CUSTOM_COMMANDS.get())?.commands ?: emptyList()

            if (pendingLocalEdit) {
                // Only a staff list equal to the local one clears the flag, so a stale copy of the
                // same length keeps the local edit in place.
                if (staffList == commands.map { CustomCommandsComponent.Entry(it.name, it.command, it.icon) }) pendingLocalEdit = false
                return
            }

            commands.clear()
            for (entry in staffList) {
                commands += CustomCommand(entry.name, entry.command, entry.icon)
            }
        } catch (_: Exception) {}
    }
}
