package draberio.avm_staff.commandblock

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer

/**
 * The server's disabled staff keys, saved in the world folder so each world keeps its own list
 * across restarts. [CommandBlockConfig.save] does not write these keys.
 */
object WorldDisableStore {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private fun path(server: MinecraftServer): Path =
        server.method_27050(class_5218.field_24188).resolve("avm_staff_commandblock_disabled.json")

    /**
     * Replaces [CommandBlockConfig.disabledStaffKeys] with this world's list; a world without the
     * file has nothing disabled.
     */
    fun load(server: MinecraftServer) {
        CommandBlockConfig.disabledStaffKeys.clear()
        try {
            val p = path(server)
            if (!Files.exists(p)) return
            val root = JsonParser.parseString(p.readText()).asJsonObject
            root.getAsJsonArray("disabledStaffKeys")?.forEach { CommandBlockConfig.disabledStaffKeys.add(it.asString) }
        } catch (_: Exception) { /* the store is best-effort, like the config */ }
    }

    fun save(server: MinecraftServer) {
        try {
            val keys = JsonArray()
            CommandBlockConfig.disabledStaffKeys.sorted().forEach { keys.add(it) }
            val p = path(server)
            p.parent?.let { Files.createDirectories(it) }
            p.writeText(gson.toJson(JsonObject().apply { add("disabledStaffKeys", keys) }))
        } catch (_: Exception) { /* the store is best-effort, like the config */ }
    }
}
