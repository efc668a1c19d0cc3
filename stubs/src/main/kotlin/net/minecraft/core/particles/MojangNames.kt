// Stand-in for Minecraft's Mojang-named particle classes in net.minecraft.core.particles: aliases of the intermediary-named stand-ins.
package net.minecraft.core.particles

typealias ParticleType<T> = net.minecraft.class_2396<T>
typealias ParticleTypes = net.minecraft.class_2398
typealias SimpleParticleType = net.minecraft.class_2400
