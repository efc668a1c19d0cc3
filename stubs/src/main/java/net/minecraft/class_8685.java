// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a player's skin texture and model.
package net.minecraft;

public final class class_8685 {
    private final class_2960 texture;
    /**
     * A String here, where Minecraft holds an enum.
     */
    private final String model;

    public class_8685(class_2960 texture, String model) {
        this.texture = texture;
        this.model = model;
    }

    /** texture. */
    public class_2960 comp_1626() { return texture; }

    /** model: "wide" or "slim". */
    public String standinModel() { return model; }

    // Mojang name (PlayerSkin.texture), used under commandblock/neoforge/.
    public class_2960 texture() { return comp_1626(); }

    @Override public String toString() { return texture.toString(); }
}
