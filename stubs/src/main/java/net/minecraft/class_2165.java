// Stand-in for Minecraft's CommandOutput (intermediary class_2165): who hears a command's feedback.
package net.minecraft;

public interface class_2165 {
    /** DUMMY: feedback nobody hears. */
    class_2165 field_17395 = message -> { };

    void sendCommandFeedback(class_2561 message);
}
