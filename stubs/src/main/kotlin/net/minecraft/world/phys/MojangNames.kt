// Stand-in for Minecraft's Mojang-named vector class in net.minecraft.world.phys: aliases of the intermediary-named stand-ins.
package net.minecraft.world.phys

typealias Vec3 = net.minecraft.class_243
