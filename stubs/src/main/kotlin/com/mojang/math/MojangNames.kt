// Stand-in for Minecraft's Mojang-named rotation axis class in com.mojang.math: aliases of the intermediary-named stand-ins.
package com.mojang.math

typealias Axis = net.minecraft.class_7833
