/*
 * Holds the latest list of command entries on the client, with a version counter that rises on
 * every set or clear so readers can spot a new list by comparing versions.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ClientCustomCommandList {

    @Volatile
    var entries: List<Triple<String, String, String>> = emptyList()
        private set

    @Volatile
    var version: Int = 0
        private set

    fun set(list: List<Triple<String, String, String>>) {
        entries = list
        version++
    }

    fun clear() {
        entries = emptyList()
        version++
    }
}
