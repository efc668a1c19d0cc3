// Stand-in for Minecraft's Mojang-named command classes in net.minecraft.commands: aliases of the intermediary-named stand-ins.
package net.minecraft.commands

typealias CommandSourceStack = net.minecraft.class_2168
typealias Commands = net.minecraft.class_2170
