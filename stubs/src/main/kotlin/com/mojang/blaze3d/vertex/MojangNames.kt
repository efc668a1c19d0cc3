// Stand-in for Minecraft's Mojang-named vertex classes in com.mojang.blaze3d.vertex: aliases of the intermediary-named stand-ins.
package com.mojang.blaze3d.vertex

typealias PoseStack = net.minecraft.class_4587
typealias VertexConsumer = net.minecraft.class_4588
