// Stand-in for Minecraft's Enchantment (intermediary class_1887): only the type, for registry keys of enchantments.
package net.minecraft;

public final class class_1887 {
    private class_1887() {}
}
