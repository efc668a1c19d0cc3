package draberio.avm_staff.internal.command

/**
 * Structure names for the structure command. The server's list arrives tagged by kind (S a
 * structure, J a jigsaw pool, T a saved template); the template names seen in this session are
 * also kept untagged, so a later screen lists them before the server's next reply.
 */
object StructureNameStore {

    @Volatile
    var version: Int = 0
        private set

    @Volatile
    private var syncedNames: List<String> = emptyList()

    private val templates = linkedSetOf<String>()

    fun synced(): List<String> = syncedNames

    @Synchronized
    fun templateNames(): Collection<String> = templates.toList()

    @Synchronized
    fun setSynced(names: List<String>) {
        syncedNames = names.toList()
        for (name in names) if (name.length > 1 && name[0] == 'T') templates += name.substring(1)
        // Bumped on every reply so open screens rebuild their list.
        version++
    }
}
