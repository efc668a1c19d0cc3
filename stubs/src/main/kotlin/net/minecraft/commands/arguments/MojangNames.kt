// Stand-in for Minecraft's Mojang-named argument type class in net.minecraft.commands.arguments: aliases of the intermediary-named stand-ins.
package net.minecraft.commands.arguments

typealias EntityArgument = net.minecraft.class_2186
