// Stand-in for Minecraft's BakedModel (intermediary class_1087): a ready model (its quads are only counted).
package net.minecraft;

public interface class_1087 {
    /** getTransformation: the display transforms. */
    class_809 method_4709();

    /** How many quads the model has (4 vertices each). */
    int standinQuadCount();

    /** Where the model came from, for printing. */
    String standinName();
}
