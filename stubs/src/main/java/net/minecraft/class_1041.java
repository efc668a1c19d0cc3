// Stand-in for Minecraft's Window (intermediary class_1041): the game window's size and handle (no real window).
package net.minecraft;

public class class_1041 {
    private int scaledWidth;
    private int scaledHeight;
    private final long handle;

    public class_1041(int scaledWidth, int scaledHeight, long handle) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.handle = handle;
    }

    /** getScaledWidth. */
    public int method_4486() { return scaledWidth; }

    /** getScaledHeight. */
    public int method_4502() { return scaledHeight; }

    /** getHandle: the handle InputUtil.isKeyPressed takes. */
    public long method_4490() { return handle; }

    /** Stand-in game: a new scaled size (the current screen is laid out again by the client). */
    public void standinResize(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }
}
