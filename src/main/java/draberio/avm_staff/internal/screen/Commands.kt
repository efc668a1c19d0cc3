package draberio.avm_staff.internal.screen

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * The built-in commands, one per command id ExecuteCommandC2SPacket runs, in the category it
 * runs them under. Enchantments have no entry: the server does not run any yet.
 */
object Commands {

    /**
     * The list is built lazily, so the registry lookups in icon() run only when the list is first
     * read.
     */
    val ALL_COMMANDS: List<CommandData> by lazy {
        buildList {
            // Effects: duration in seconds, amplifier 0 = level I.
            effect("speed", "Speed", "sugar")
            effect("slowness", "Slowness", "cobweb")
            effect("haste", "Haste", "golden_pickaxe")
            effect("mining_fatigue", "Mining Fatigue", "wooden_pickaxe")
            effect("strength", "Strength", "blaze_powder")
            effect("jump_boost", "Jump Boost", "rabbit_foot")
            effect("nausea", "Nausea", "pufferfish")
            effect("regeneration", "Regeneration", "ghast_tear")
            effect("resistance", "Resistance", "iron_chestplate")
            effect("fire_resistance", "Fire Resistance", "magma_cream")
            effect("water_breathing", "Water Breathing", "turtle_helmet")
            effect("invisibility", "Invisibility", "glass")
            effect("blindness", "Blindness", "ink_sac")
            effect("night_vision", "Night Vision", "golden_carrot")
            effect("hunger", "Hunger", "rotten_flesh")
            effect("weakness", "Weakness", "fermented_spider_eye")
            effect("poison", "Poison", "spider_eye")
            effect("wither", "Wither", "wither_rose")
            effect("health_boost", "Health Boost", "golden_apple")
            effect("absorption", "Absorption", "enchanted_golden_apple")
            effect("saturation", "Saturation", "cooked_beef")
            effect("levitation", "Levitation", "shulker_shell")
            effect("luck", "Luck", "emerald")
            effect("slow_falling", "Slow Falling", "phantom_membrane")
            effect("glowing", "Glowing", "glow_ink_sac")

            // Amount is the starting value on the config screen: 5 levels or 50 points.
            add(CommandData("xp_levels", "XP Levels", icon("experience_bottle"), CommandCategory.EXPERIENCE, CommandConfig(amount = 5)))
            add(CommandData("xp_points", "XP Points", icon("experience_bottle"), CommandCategory.EXPERIENCE, CommandConfig(amount = 50)))

            // "health" heals through instant health at level amount + 1. The server's "hunger"
            // attribute shares its id with the Hunger effect above, and ids must be unique, so the
            // effect keeps it.
            add(CommandData("health", "Heal", icon("glistering_melon_slice"), CommandCategory.ATTRIBUTES, CommandConfig(amount = 1)))
            // attr_<attribute id>: sets the attribute's base value, entered as text.
            attribute("generic.max_health", "Max Health", "golden_apple", "20")
            attribute("generic.movement_speed", "Move Speed", "sugar", "0.1")
            attribute("generic.attack_damage", "Attack Damage", "iron_sword", "1")
            attribute("generic.attack_speed", "Attack Speed", "golden_sword", "4")
            attribute("generic.jump_strength", "Jump Strength", "rabbit_foot", "0.42")
            attribute("generic.scale", "Scale", "red_mushroom", "1")
            attribute("player.block_interaction_range", "Block Reach", "stone", "4.5")
            attribute("player.entity_interaction_range", "Entity Reach", "lead", "3")

            add(CommandData("clear_effects", "Clear Effects", icon("milk_bucket"), CommandCategory.MISC, CommandConfig()))
            add(CommandData("kill", "Kill", icon("iron_sword"), CommandCategory.MISC, CommandConfig()))

            // The item to give is the config text, searched on the config screen.
            add(CommandData("give_item", "Give Item", icon("chest"), CommandCategory.GIVE, CommandConfig(text = "diamond", amount = 1)))

            // The structure (tagged S/J/T) is the config text, picked from the server's list.
            add(CommandData("load_structure", "Load Structure", icon("structure_block"), CommandCategory.STRUCTURE, CommandConfig(amount = 0), avmExclusive = true))

            add(CommandData("modify_invulnerable", "Invulnerable", icon("totem_of_undying"), CommandCategory.MODIFY, CommandConfig()))
            add(CommandData("modify_glowing", "Glowing", icon("glow_ink_sac"), CommandCategory.MODIFY, CommandConfig()))
            add(CommandData("modify_no_gravity", "No Gravity", icon("feather"), CommandCategory.MODIFY, CommandConfig()))
            // Ignite burns for the default 30 seconds, the same duration the armed command sends.
            add(CommandData("modify_ignite", "Ignite", icon("flint_and_steel"), CommandCategory.MODIFY, CommandConfig()))
            add(CommandData("modify_silent", "Silent", icon("white_wool"), CommandCategory.MODIFY, CommandConfig()))
            add(CommandData("modify_light", "Staff Light", icon("light"), CommandCategory.MODIFY, CommandConfig(amount = 15), avmExclusive = true))
            add(CommandData("modify_extinguish", "Extinguish", icon("water_bucket"), CommandCategory.MODIFY, CommandConfig()))
        }
    }

    private fun MutableList<CommandData>.effect(id: String, name: String, iconId: String) {
        add(CommandData(id, name, icon(iconId), CommandCategory.EFFECTS, CommandConfig(duration = 30, amplifier = 0, showParticles = true)))
    }

    /**
     * The id gets the attr_ prefix, so "generic.max_health" becomes "attr_generic.max_health". The
     * base value stays text so that decimals like "0.42" pass through unchanged.
     */
    private fun MutableList<CommandData>.attribute(attributeId: String, name: String, iconId: String, baseValue: String) {
        // The category is ATTRIBUTES, the same as "health", so attributes and the heal command
        // share one category.
        add(CommandData("attr_$attributeId", name, icon(iconId), CommandCategory.ATTRIBUTES, CommandConfig(text = baseValue)))
    }

    /** An item icon by id; an id the item registry does not know shows the command block. */
    private fun icon(itemId: String): class_1799 {
        // The id is taken in the minecraft namespace. An id that is not registered resolves to the
        // item registry's default, air, whose stack is empty, and the check below catches that. An
        // id with characters an identifier forbids throws here instead.
        val stack = class_1799(class_7923.field_41178.method_10223(class_2960.method_60656(itemId)))
        return if (stack.method_7960()) class_1799(class_1802.field_8866) else stack
    }
}
