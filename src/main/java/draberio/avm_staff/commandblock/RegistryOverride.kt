package draberio.avm_staff.commandblock

import net.minecraft.class_2378
import net.minecraft.class_2960
import draberio.avm_staff.mixin.RegistryEntryReferenceAccessor

object RegistryOverride {

    // Replaces the value of an already registered entry in place, or registers it if absent
    fun <T : Any> put(registry: class_2378<T>, id: class_2960, value: T) {
        // The existing entry is mutated through the accessor so holders already pointing at it see
        // the new value without re-registration.
        val existing = registry.method_55841(id).orElse(null)
        if (existing != null) {
            (existing as RegistryEntryReferenceAccessor).`avm_staff_commandblock$setValue`(value)
        } else {
            // Registering a new id may fail on a frozen registry; only the in-place path avoids
            // that.
            class_2378.method_10230(registry, id, value)
        }
    }
}
