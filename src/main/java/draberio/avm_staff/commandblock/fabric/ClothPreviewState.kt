package draberio.avm_staff.commandblock.fabric

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import me.shedaniel.clothconfig2.gui.entries.ColorEntry
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry

/**
 * The entries of the Cloth config screen that the ability-number preview reads before they are
 * saved.
 */
internal object ClothPreviewState {
    var titleScale: IntegerSliderEntry? = null
    var show: BooleanListEntry? = null
    var numberX: IntegerSliderEntry? = null
    var numberY: IntegerSliderEntry? = null
    var selColor: ColorEntry? = null
    var unselColor: ColorEntry? = null
}
