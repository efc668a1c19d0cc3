package draberio.avm_staff.commandblock.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

/**
 * One dot of a beam: a still sprite that hangs where it was spawned for a few ticks. The server
 * respawns the whole dotted line while the beam lasts, so each dot only has to bridge the gap.
 */
@Environment(EnvType.CLIENT)
class BeamDotParticle(world: class_638, x: Double, y: Double, z: Double, sprites: class_4002) :
    class_4003(world, x, y, z) {

    init {
        method_18142(sprites)
        field_3852 = 0.0
        field_3869 = 0.0
        field_3850 = 0.0
        field_3844 = 0f
        field_3847 = LIFETIME
        field_17867 = SIZE
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    /** Ages without moving. */
    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871
        if (field_3866++ >= field_3847) method_3085()
    }

    @Environment(EnvType.CLIENT)
    class Factory(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            parameters: class_2400, world: class_638,
            x: Double, y: Double, z: Double,
            velocityX: Double, velocityY: Double, velocityZ: Double,
        ): class_703 = BeamDotParticle(world, x, y, z, sprites)
    }

    private companion object {
        const val LIFETIME = 4
        const val SIZE = 0.06f
    }
}
