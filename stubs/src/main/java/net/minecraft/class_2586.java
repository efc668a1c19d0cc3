// Stand-in for Minecraft's BlockEntity (intermediary class_2586): the stand-in world keeps none, so this is only a type.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;

    protected class_2586(class_2338 pos) {
        this.pos = pos;
    }

    /** getPos */
    public class_2338 method_11016() {
        return pos;
    }
}
