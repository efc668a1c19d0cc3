package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_310
import net.minecraft.class_742

/**
 * The rider whose skin the ride model shows; set only while the ride model renders.
 */
object RideRenderContext {
    @Volatile
    var player: class_742? = null

    fun current(): class_742? = player ?: class_310.method_1551().field_1724
}
