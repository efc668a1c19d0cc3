// Stand-in for Minecraft's FoodComponent (intermediary class_4174): how much a food feeds.
package net.minecraft;

/** nutrition, saturation */
public record class_4174(int comp_2491, float comp_2492) {
}
