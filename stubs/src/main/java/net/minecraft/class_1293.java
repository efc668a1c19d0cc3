// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293).
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public class_6880<class_1291> getEffectType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean shouldShowParticles() {
        return showParticles;
    }

    public boolean shouldShowIcon() {
        return showIcon;
    }

    /** One tick of the effect: acts if due, counts down; false once it has run out. */
    public boolean update(class_1309 entity) {
        // Unlike Minecraft, where a duration of -1 means infinite and keeps the effect, any
        // duration of zero or less ends the effect at once here.
        if (duration > 0) {
            if (type.comp_349().canApplyUpdateEffect(duration, amplifier)) type.comp_349().applyUpdateEffect(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return type.comp_349().getName() + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
