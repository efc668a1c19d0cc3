package draberio.avm_staff.internal.command

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Favourite commands of the Command Selector, in the order they were marked. Built-in commands
 * are keyed by their id, custom commands by [customKey].
 */
object CommandFavoritesStore {
    private val favorites = linkedSetOf<String>()

    private val configPath: Path get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_favorites.json")

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun customKey(name: String): String = "custom:$name"

    fun all(): Collection<String> = favorites.toList()

    fun isFavorite(key: String): Boolean = key in favorites

    fun toggle(key: String) {
        if (!favorites.remove(key)) favorites.add(key)
        save()
    }

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            favorites.clear()
            for (el in JsonParser.parseString(path.readText()).asJsonArray) {
                favorites += el.asString
            }
        } catch (_: Exception) {}
    }

    fun save() {
        try {
            val arr = JsonArray()
            for (key in favorites) arr.add(key)
            val path = configPath
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (_: Exception) {}
    }
}
