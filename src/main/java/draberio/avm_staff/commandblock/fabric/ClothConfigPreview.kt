package draberio.avm_staff.commandblock.fabric

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.HudRenderer

/**
 * Draws the ability-number preview on the Cloth config screen, at the top middle under the title,
 * from the values being edited; an entry that was not built falls back to the saved config.
 */
@Environment(EnvType.CLIENT)
object ClothConfigPreview {

    /** Slider entries hold tenths. */
    private const val SCALE = 10.0

    private const val PREVIEW_W = 126
    private const val PREVIEW_Y = 24

    fun render(screen: class_437, context: class_332) {
        val s = ClothPreviewState
        HudRenderer.renderNumberPreview(
            context,
            screen.field_22789 / 2 - PREVIEW_W / 2,
            PREVIEW_Y,
            s.titleScale?.value?.let { it / SCALE } ?: CommandBlockConfig.abilityTitleScale,
            s.show?.value ?: CommandBlockConfig.showAbilityNumber,
            s.numberX?.value?.let { it / SCALE } ?: CommandBlockConfig.abilityNumberX,
            s.numberY?.value?.let { it / SCALE } ?: CommandBlockConfig.abilityNumberY,
            s.selColor?.value ?: CommandBlockConfig.abilityNumberColorSelected,
            s.unselColor?.value ?: CommandBlockConfig.abilityNumberColorUnselected,
        )
    }
}
