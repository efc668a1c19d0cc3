// Stand-in for Minecraft's Mojang-named Minecraft client class in net.minecraft.client: aliases of the intermediary-named stand-ins.
package net.minecraft.client

typealias Minecraft = net.minecraft.class_310
