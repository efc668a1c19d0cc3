// Stand-in for Minecraft's Mojang-named id class in net.minecraft.resources: aliases of the intermediary-named stand-ins.
package net.minecraft.resources

typealias ResourceLocation = net.minecraft.class_2960
