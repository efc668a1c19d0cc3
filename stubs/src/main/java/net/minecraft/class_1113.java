// Stand-in for Minecraft's SoundInstance (intermediary class_1113): one sound to play.
package net.minecraft;

public interface class_1113 {
    /** The sound's id as printed, e.g. minecraft:ui.button.click. */
    String standinSoundId();

    /** getVolume. */
    float method_4781();

    /** getPitch. */
    float method_4782();

    /** isRepeatable. */
    boolean method_4786();

    /** createRandom: the random a new sound instance is given. */
    static class_5819 method_43221() {
        return class_5819.create(new java.util.Random().nextLong());
    }
}
