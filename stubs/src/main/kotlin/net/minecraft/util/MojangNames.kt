// Stand-in for Minecraft's Mojang-named math class in net.minecraft.util: aliases of the intermediary-named stand-ins.
package net.minecraft.util

typealias Mth = net.minecraft.class_3532
