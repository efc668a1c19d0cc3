package draberio.avm_staff.mixin;

import java.util.List;

import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a structure template's block palettes, which the template keeps private.
 */
@Mixin(class_3499.class)
public interface StructureTemplateAccessor {
    /**
     * Each palette lists the template's blocks with positions relative to its corner; the first
     * one is the default palette.
     */
    @Accessor("blockInfoLists")
    List<class_3499.class_5162> getBlockInfoLists();
}
