// Stand-in for Minecraft's SoundCategory (intermediary class_3419).
package net.minecraft;

/**
 * Only five categories; the real enum also has music, weather and others.
 */
public enum class_3419 {
    field_15250("master"),
    field_15245("blocks"),
    field_15251("hostile"),
    field_15254("neutral"),
    field_15248("players");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    /** getName */
    public String method_14840() {
        return name;
    }
}
