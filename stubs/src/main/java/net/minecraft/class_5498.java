// Stand-in for Minecraft's Perspective (intermediary class_5498): first person or one of the two third-person views.
package net.minecraft;

public enum class_5498 {
    field_26664(true, false),   // FIRST_PERSON
    field_26665(false, false),  // THIRD_PERSON_BACK
    field_26666(false, true);   // THIRD_PERSON_FRONT

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    /** isFirstPerson. */
    public boolean method_31034() { return firstPerson; }

    /** isFrontView. */
    public boolean method_31035() { return frontView; }

    /** next: the view F5 switches to. */
    public class_5498 method_31036() { return values()[(ordinal() + 1) % values().length]; }

    // Mojang name (CameraType.isFirstPerson), used under commandblock/neoforge/.
    public boolean isFirstPerson() { return method_31034(); }
}
