// Stand-in for Minecraft's Mojang-named server world and player classes in net.minecraft.server.level: aliases of the intermediary-named stand-ins.
package net.minecraft.server.level

typealias ServerLevel = net.minecraft.class_3218
typealias ServerPlayer = net.minecraft.class_3222
