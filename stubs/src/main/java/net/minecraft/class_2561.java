// Stand-in for Minecraft's Text (intermediary class_2561); Mojang's Component.
package net.minecraft;

public interface class_2561 {
    /** The plain text, siblings included (the Brigadier Message name). */
    String getString();

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** Mojang name of literal (NeoForge code). */
    static class_5250 literal(String text) {
        return method_43470(text);
    }
}
