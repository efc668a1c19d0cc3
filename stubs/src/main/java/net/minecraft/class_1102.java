// Stand-in for Minecraft's AbstractSoundInstance (intermediary class_1102): a sound with volume, pitch, place and repeat.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 field_5448;     // sound
    protected final class_3419 field_5447;     // category
    protected float field_5442 = 1.0f;         // volume
    protected float field_5441 = 1.0f;         // pitch
    protected double field_5439;               // x
    protected double field_5450;               // y
    protected double field_5449;               // z
    protected boolean field_5446;              // repeat
    protected int field_5451;                  // repeatDelay
    protected boolean field_18936;             // relative

    protected class_1102(class_3414 sound, class_3419 category) {
        this.field_5448 = sound;
        this.field_5447 = category;
    }

    @Override public String standinSoundId() { return class_1144.standinId(field_5448); }

    /** getCategory. */
    public class_3419 method_4774() { return field_5447; }

    @Override public float method_4781() { return field_5442; }
    @Override public float method_4782() { return field_5441; }
    @Override public boolean method_4786() { return field_5446; }

    /** getX / getY / getZ. */
    public double method_4784() { return field_5439; }
    public double method_4779() { return field_5450; }
    public double method_4778() { return field_5449; }

    @Override public String toString() { return standinSoundId(); }
}
