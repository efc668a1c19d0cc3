package draberio.avm_staff

import java.nio.file.Files
import java.nio.file.Path

/**
 * A fresh stand-in game with the add-on loaded by [loader], driven by the console words a player
 * uses. Each call runs newline-separated words and returns what they printed.
 */
class Play(val loader: String = "fabric", val dir: Path = Files.createTempDirectory("cbgame")) {
    private val game = standin.Boot.start(loader, dir)

    /** What the start printed (entry points, joins, files). */
    val started: String = game.apply("")

    /**
     * trimIndent lets callers pass indented multi-line strings.
     */
    operator fun invoke(words: String): String = game.apply(words.trimIndent())

    /** The same world folder booted again, as after a restart. */
    fun restart(): Play = Play(loader, dir)
}
