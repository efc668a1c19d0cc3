// Stand-in for Minecraft's Mojang-named client player class in net.minecraft.client.player: aliases of the intermediary-named stand-ins.
package net.minecraft.client.player

typealias AbstractClientPlayer = net.minecraft.class_742
