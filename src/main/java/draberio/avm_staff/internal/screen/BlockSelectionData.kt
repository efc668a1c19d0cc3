/*
 * This object keeps the block choices in memory and reads the JSON file once, when the object is
 * first used. Every method that changes something edits the lists and then calls save, which
 * rewrites the whole file from the current state. The getters return copies made with toList,
 * while a pack's own block list is the live one. Both load and save ignore any exception they
 * meet.
 */
package draberio.avm_staff.internal.screen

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
import net.minecraft.class_1747
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * The client's block choices for placement: the selected block, favourites, recently selected
 * blocks and block packs with one active pack. Kept in the config folder; blocks are stored by
 * item id, and ids no longer known are dropped on load.
 */
object BlockSelectionData {
    /**
     * The recents list is kept newest first and holds at most this many blocks.
     */
    private const val MAX_RECENTS = 18

    /**
     * The path is resolved against the platform's config folder each time it is read.
     */
    private val configPath: Path get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_blocks.json")

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private val favorites = mutableListOf<class_1747>()
    private val recents = mutableListOf<class_1747>()
    private val packs = mutableListOf<BlockPack>()
    private var activePack: BlockPack? = null

    /** The block placement uses, or null before one is chosen. */
    @get:JvmName("selectedBlockValue")
    var selectedBlock: class_1747? = null
        private set

    /**
     * Loading here means the first use of the object already sees the saved choices.
     */
    init { load() }

    /**
     * The property's JVM getter is renamed to selectedBlockValue so that it does not clash with
     * this method's signature.
     */
    fun getSelectedBlock(): class_1747? = selectedBlock

    /**
     * The chosen block moves to the front of recents. With recents [A, B, C], selecting B gives
     * [B, A, C]. Selecting a new block when 18 are stored drops the oldest one.
     */
    fun selectBlock(item: class_1747) {
        selectedBlock = item
        recents.remove(item)
        recents.add(0, item)
        while (recents.size > MAX_RECENTS) recents.removeAt(recents.size - 1)
        save()
    }

    fun getRecents(): List<class_1747> = recents.toList()

    fun getFavorites(): List<class_1747> = favorites.toList()

    fun isFavorite(item: class_1747): Boolean = item in favorites

    fun toggleFavorite(item: class_1747) {
        // remove returns false when the item is absent, so the same call either adds or removes
        // it.
        if (!favorites.remove(item)) favorites.add(item)
        save()
    }

    fun getPacks(): List<BlockPack> = packs.toList()

    fun createPack(name: String): BlockPack {
        val pack = BlockPack(name)
        packs.add(pack)
        save()
        return pack
    }

    fun deletePack(pack: BlockPack) {
        packs.remove(pack)
        // Deleting the active pack leaves no pack active.
        if (activePack == pack) activePack = null
        save()
    }

    fun renamePack(pack: BlockPack, newName: String) {
        pack.name = newName
        save()
    }

    fun addBlockToPack(pack: BlockPack, item: class_1747) {
        // A block already in the pack is not added a second time, and nothing is saved.
        if (pack.containsBlock(item)) return
        pack.blocks.add(item)
        save()
    }

    fun removeBlockFromPack(pack: BlockPack, block: class_1747) {
        pack.blocks.remove(block)
        save()
    }

    fun setActivePack(pack: BlockPack) {
        activePack = pack
        save()
    }

    fun getActivePack(): BlockPack? = activePack

    fun getActivePackName(): String = activePack?.name ?: "No pack"

    /**
     * Selects the next (direction > 0) or previous block of the active pack, wrapping around. A
     * selection outside the pack starts at its first or last block; without an active pack, or
     * with an empty one, nothing changes.
     */
    fun scrollActivePack(direction: Int) {
        val blocks = activePack?.blocks ?: return
        if (blocks.isEmpty() || direction == 0) return
        val index = blocks.indexOf(selectedBlock)
        selectedBlock = if (index < 0) {
            if (direction > 0) blocks.first() else blocks.last()
        } else {
            // With blocks [A, B, C], scrolling +1 from C gives floorMod(3, 3) = 0, which is A.
            // Scrolling -1 from A gives floorMod(-1, 3) = 2, which is C.
            blocks[Math.floorMod(index + direction, blocks.size)]
        }
        save()
    }

    private fun idOf(item: class_1747): String = class_7923.field_41178.method_10221(item).toString()

    /**
     * An id that fails to parse yields null. So does any id whose registered item is not a block
     * item, because of the safe cast.
     */
    private fun blockOf(id: String): class_1747? =
        class_2960.method_12829(id)?.let { class_7923.field_41178.method_10223(it) as? class_1747 }

    /**
     * A missing array gives an empty list, and distinct drops repeated ids.
     */
    private fun blocksOf(arr: JsonArray?): List<class_1747> =
        arr?.mapNotNull { blockOf(it.asString) }?.distinct() ?: emptyList()

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            val root = JsonParser.parseString(path.readText()).asJsonObject
            selectedBlock = if (root.has("selected")) blockOf(root.get("selected").asString) else null
            favorites.clear(); favorites += blocksOf(root.getAsJsonArray("favorites"))
            // take keeps the cap even when the file holds more entries.
            recents.clear(); recents += blocksOf(root.getAsJsonArray("recents")).take(MAX_RECENTS)
            packs.clear()
            root.getAsJsonArray("packs")?.forEach { el ->
                val obj = el.asJsonObject
                // A pack with no name is named by its position. The third such pack becomes "Pack
                // 3".
                val pack = BlockPack(if (obj.has("name")) obj.get("name").asString else "Pack ${packs.size + 1}")
                pack.blocks += blocksOf(obj.getAsJsonArray("blocks"))
                packs += pack
            }
            // The active pack is stored by its position, since pack names may repeat.
            val active = if (root.has("activePack")) root.get("activePack").asInt else -1
            // An index of -1, or one past the end of the list, leaves no pack active.
            activePack = packs.getOrNull(active)
        } catch (_: Exception) {}
    }

    fun save() {
        try {
            val root = JsonObject()
            // With no selected block, the property is left out, and load reads that back as null.
            selectedBlock?.let { root.addProperty("selected", idOf(it)) }
            root.add("favorites", JsonArray().apply { favorites.forEach { add(idOf(it)) } })
            root.add("recents", JsonArray().apply { recents.forEach { add(idOf(it)) } })
            root.add("packs", JsonArray().apply {
                for (pack in packs) add(JsonObject().apply {
                    addProperty("name", pack.name)
                    add("blocks", JsonArray().apply { pack.blocks.forEach { add(idOf(it)) } })
                })
            })
            // indexOf gives -1 when no pack is active, and load turns that back into null.
            root.addProperty("activePack", packs.indexOf(activePack))
            val path = configPath
            // Missing parent folders are created before the file is written.
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(root))
        } catch (_: Exception) {}
    }
}
