// Stand-in for Minecraft's Mojang-named text class in net.minecraft.network.chat: aliases of the intermediary-named stand-ins.
package net.minecraft.network.chat

typealias Component = net.minecraft.class_2561
