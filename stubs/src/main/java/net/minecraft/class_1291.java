// Stand-in for Minecraft's StatusEffect (intermediary class_1291): what an effect does while it lasts.
package net.minecraft;

public class class_1291 {
    private final String name;
    private final boolean instant;
    private final int color;

    public class_1291(String name, boolean instant, int color) {
        this.name = name;
        this.instant = instant;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /** Applied once when added, then gone. */
    public boolean isInstant() {
        return instant;
    }

    public int getColor() {
        return color;
    }

    /** Whether the effect acts on this tick (periodic effects act every few ticks, faster at higher levels). */
    public boolean canApplyUpdateEffect(int duration, int amplifier) {
        int interval = switch (name) {
            case "regeneration" -> 50 >> amplifier;
            case "poison" -> 25 >> amplifier;
            case "wither" -> 40 >> amplifier;
            // Hunger never acts here; Minecraft applies it every tick.
            default -> -1;
        };
        if (interval < 0) return false;
        return interval == 0 || duration % interval == 0;
    }

    /** What the effect does to the entity (instant effects once, periodic ones when canApplyUpdateEffect says so). */
    public void applyUpdateEffect(class_1309 entity, int amplifier) {
        switch (name) {
            case "instant_health" -> entity.method_6025(Math.max(4 << amplifier, 0));
            case "regeneration" -> { if (entity.method_6032() < entity.method_6063()) entity.method_6025(1.0f); }
            case "poison" -> { if (entity.method_6032() > 1.0f) entity.method_5643(entity.method_37908().method_48963().method_48831(), 1.0f); }
            case "wither" -> entity.method_5643(entity.method_37908().method_48963().method_48831(), 1.0f);
            // Minecraft feeds a player here; this does nothing.
            case "saturation" -> { }
            default -> { }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
