// Stand-in for Minecraft's DamageType (intermediary class_8110): a kind of damage, named by its message id.
package net.minecraft;

/**
 * Carries only the message id; Minecraft's damage type also has scaling, exhaustion and effects.
 */
public record class_8110(String msgId) {
}
