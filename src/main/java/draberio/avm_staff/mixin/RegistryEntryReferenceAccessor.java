/*
 * Exposes setValue of class_6880.class_6883 through a mixin invoker, so callers can assign a
 * reference's value directly.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_6880.class_6883.class)
public interface RegistryEntryReferenceAccessor {
    @Invoker("setValue")
    void avm_staff_commandblock$setValue(Object value);
}
