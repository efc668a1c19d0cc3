// Stand-in for Minecraft's Mojang-named renderer classes in net.minecraft.client.renderer: aliases of the intermediary-named stand-ins.
package net.minecraft.client.renderer

typealias LevelRenderer = net.minecraft.class_761
typealias MultiBufferSource = net.minecraft.class_4597
typealias RenderType = net.minecraft.class_1921
