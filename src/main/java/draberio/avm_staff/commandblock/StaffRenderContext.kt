package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1309

/**
 * Client-side render context for the Command Block staff model: holds the entity whose staff is
 * currently being rendered.
 */
@Environment(EnvType.CLIENT)
object StaffRenderContext {
    /**
     * Read from Java as a plain static field without getters. It is null when no staff render is
     * in progress.
     */
    @JvmField
    var entity: class_1309? = null
}
