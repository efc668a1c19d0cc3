// Stand-in for Minecraft's Mojang-named item display context in net.minecraft.world.item: aliases of the intermediary-named stand-ins.
package net.minecraft.world.item

typealias ItemDisplayContext = net.minecraft.class_811
