package draberio.avm_staff.internal.command

/**
 * The commands saved most recently in this session, newest first.
 */
object RecentCommandsManager {
    private const val MAX_RECENT = 10

    private val recent = ArrayDeque<StoredCommand>()

    val recentCommands: List<StoredCommand> get() = recent.toList()

    fun addCommand(command: StoredCommand) {
        // Saving the same command again moves it to the front instead of listing it twice.
        recent.remove(command)
        recent.addFirst(command)
        while (recent.size > MAX_RECENT) recent.removeLast()
    }
}
