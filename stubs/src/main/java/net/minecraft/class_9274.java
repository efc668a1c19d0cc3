// Stand-in for Minecraft's AttributeModifierSlot (intermediary class_9274): where an item must be held or worn for its modifiers to apply.
package net.minecraft;

/**
 * Only ANY and the hand slots exist here, while Minecraft also has armor and body slots.
 */
public enum class_9274 {
    /** ANY */
    field_49216,
    /** MAINHAND */
    field_49217,
    /** OFFHAND */
    field_49218,
    /** HAND */
    field_49219
}
