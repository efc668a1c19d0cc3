// Stand-in for Minecraft's ParticleFactory (intermediary class_707): makes a client particle for a particle effect.
package net.minecraft;

@FunctionalInterface
public interface class_707<T extends class_2394> {
    /** createParticle: null makes no particle. */
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ);
}
