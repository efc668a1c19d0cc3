// Stand-in for Minecraft's Random (intermediary class_5819): a world's random numbers.
package net.minecraft;

public interface class_5819 {
    /** nextDouble: uniform in [0, 1). */
    double method_43058();

    /** Mojang RandomSource.nextDouble */
    default double nextDouble() {
        return method_43058();
    }

    double nextGaussian();

    int nextInt(int bound);

    float nextFloat();

    long nextLong();

    /** A seeded random (same seed, same numbers). */
    static class_5819 create(long seed) {
        return new Local(seed);
    }

    /** The seeded implementation. */
    final class Local extends java.util.Random implements class_5819 {
        Local(long seed) {
            super(seed);
        }

        @Override
        public double method_43058() {
            return nextDouble();
        }
    }
}
