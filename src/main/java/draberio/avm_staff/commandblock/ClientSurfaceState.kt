/*
 * Holds the latest surface selection for each player UUID in a concurrent map. set rebuilds a Sel
 * from three parallel coordinate arrays, or drops the entry when the arrays are empty. all, has
 * and clear let readers query or reset the map.
 */
package draberio.avm_staff.commandblock

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2350

/** Client-side store of players' surface selections. */
@Environment(EnvType.CLIENT)
object ClientSurfaceState {
    class Sel(val owner: UUID, val blocks: List<class_2338>, val axis: class_2350, val offset: Int, val depth: Int)

    private val sels = ConcurrentHashMap<UUID, Sel>()

    fun set(uuid: UUID, xs: IntArray, ys: IntArray, zs: IntArray, axisOrdinal: Int, offset: Int, depth: Int) {
        if (xs.isEmpty()) { sels.remove(uuid); return }
        val blocks = ArrayList<class_2338>(xs.size)
        for (i in xs.indices) blocks.add(class_2338(xs[i], ys[i], zs[i]))
        /**
         * An out-of-range axisOrdinal is clamped before indexing, so 9 reads index 5 and -1 reads
         * index 0. ys and zs must be at least as long as xs.
         */
        sels[uuid] = Sel(uuid, blocks, class_2350.values()[axisOrdinal.coerceIn(0, 5)], offset, depth)
    }

    fun all(): Collection<Sel> = sels.values

    fun has(uuid: UUID): Boolean = sels.containsKey(uuid)

    fun clear() { sels.clear() }
}
