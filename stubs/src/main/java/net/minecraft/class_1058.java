// Stand-in for Minecraft's Sprite (intermediary class_1058): one texture in an atlas (its UVs span the whole atlas cell).
package net.minecraft;

public class class_1058 {
    private final class_2960 id;

    public class_1058(class_2960 id) { this.id = id; }

    /** getContents().getId(), flattened: the texture id. */
    public class_2960 standinId() { return id; }

    /** getMinU / getMaxU / getMinV / getMaxV. */
    public float method_4594() { return 0f; }
    public float method_4577() { return 1f; }
    public float method_4593() { return 0f; }
    public float method_4575() { return 1f; }

    @Override public String toString() { return id.toString(); }
}
