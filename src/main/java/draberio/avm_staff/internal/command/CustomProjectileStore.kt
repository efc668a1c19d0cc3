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

/**
 * The client's custom projectiles, kept in the config folder. Selecting one only sends its entity
 * id to the server, so the list itself never leaves the client.
 */
object CustomProjectileStore {
    val projectiles = mutableListOf<CustomProjectile>()

    private val configPath: Path get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_customprojectiles.json")

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun add(name: String, entityId: String): CustomProjectile {
        // A blank name falls back to the entity id's path, e.g. "llama_spit".
        val id = entityId.trim()
        val cp = CustomProjectile(name.trim().ifEmpty { id.substringAfter(':') }, id)
        projectiles.add(cp)
        save()
        return cp
    }

    fun update(cp: CustomProjectile, name: String, entityId: String) {
        cp.entityId = entityId.trim()
        cp.name = name.trim().ifEmpty { cp.entityId.substringAfter(':') }
        save()
    }

    fun remove(cp: CustomProjectile) {
        projectiles.remove(cp)
        save()
    }

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            // Cleared only once the file is known to exist, so a missing file keeps the current
            // list.
            projectiles.clear()
            val root = JsonParser.parseString(path.readText()).asJsonArray
            for (el in root) {
                val obj = el.asJsonObject

                // An entry needs both a name and an entity id; anything else is dropped.
                if (!obj.has("name") || !obj.has("entityId")) continue

                projectiles += CustomProjectile(obj.get("name").asString, obj.get("entityId").asString)
            }
        } catch (_: Exception) {}
    }

    fun save() {
        try {
            val arr = JsonArray()
            for (cp in projectiles) {
                arr.add(JsonObject().apply {
                    addProperty("name", cp.name)
                    addProperty("entityId", cp.entityId)
                })
            }
            val path = configPath
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (_: Exception) {}
    }
}
