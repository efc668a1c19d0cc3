// Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a place inside a world's save folder.
package net.minecraft;

public final class class_5218 {
    /** ROOT: the save folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
