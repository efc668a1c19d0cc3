package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ClientControlPoolTypes {

    /**
     * Bit i is set while the control pool holds a projectile of ControlSelection.entries[i].
     */
    @Volatile var mask: Int = 0
        private set

    fun set(mask: Int) { this.mask = mask }

    /**
     * Example: mask 0b101 has indexes 0 and 2. The whole mask is replaced by set, never merged.
     */
    fun has(index: Int): Boolean = mask and (1 shl index) != 0
}
