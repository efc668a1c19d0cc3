// Stand-in for Minecraft's GameRenderer (intermediary class_757): the camera and the built-in shader programs.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");

    private final class_4184 camera = new class_4184();

    /** getCamera. */
    public class_4184 method_19418() { return camera; }

    /** getPositionColorProgram. */
    public static class_5944 method_34540() { return POSITION_COLOR; }

    /** getPositionTexColorProgram. */
    public static class_5944 method_34543() { return POSITION_TEX_COLOR; }
}
