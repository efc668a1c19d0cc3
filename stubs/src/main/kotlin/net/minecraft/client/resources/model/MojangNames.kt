// Stand-in for Minecraft's Mojang-named model id class in net.minecraft.client.resources.model: aliases of the intermediary-named stand-ins.
package net.minecraft.client.resources.model

typealias ModelResourceLocation = net.minecraft.class_1091
