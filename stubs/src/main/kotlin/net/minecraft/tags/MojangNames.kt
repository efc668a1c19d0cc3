// Stand-in for Minecraft's Mojang-named tag class in net.minecraft.tags: aliases of the intermediary-named stand-ins.
package net.minecraft.tags

typealias DamageTypeTags = net.minecraft.class_8103
