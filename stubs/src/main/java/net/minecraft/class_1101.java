// Stand-in for Minecraft's MovingSoundInstance (intermediary class_1101): a tickable sound that ends when marked done.
package net.minecraft;

public abstract class class_1101 extends class_1102 implements class_1117 {
    private boolean done;

    protected class_1101(class_3414 sound, class_3419 category) {
        super(sound, category);
    }

    /**
     * The random is ignored here; Minecraft keeps it in the sound instance.
     */
    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        super(sound, category);
    }

    @Override public boolean method_4793() { return done; }

    /** setDone. */
    protected final void method_24876() { done = true; }
}
