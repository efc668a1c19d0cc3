package draberio.avm_staff.internal.screen

import net.minecraft.class_1747

/**
 * A named set of blocks; with the pack active, the adjust-setting scroll steps through its blocks.
 * Changed only through BlockSelectionData, which saves every change.
 */
class BlockPack(var name: String) {
    /**
     * The order here is the scroll order. addBlockToPack keeps entries unique.
     */
    val blocks = mutableListOf<class_1747>()

    fun size(): Int = blocks.size

    fun containsBlock(item: class_1747): Boolean = item in blocks
}
