// Stand-in for Minecraft's Mojang-named registries class in net.minecraft.core.registries: aliases of the intermediary-named stand-ins.
package net.minecraft.core.registries

typealias BuiltInRegistries = net.minecraft.class_7923
