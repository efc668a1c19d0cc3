// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a one-shot sound, e.g. a UI click.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, double x, double y, double z) {
        super(sound, category);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
    }

    /** master: a UI sound (master category, volume 0.25, not positioned). */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        class_1109 s = new class_1109(sound, class_3419.field_15250, 0.25f, pitch, 0.0, 0.0, 0.0);
        s.field_18936 = true;
        return s;
    }

    /** master (registry entry form). */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }
}
