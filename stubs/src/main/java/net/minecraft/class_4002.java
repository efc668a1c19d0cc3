// Stand-in for Minecraft's SpriteProvider (intermediary class_4002): the sprites of one particle type.
package net.minecraft;

public interface class_4002 {
    /** getSprite by age: the sprites played in order over the particle's life. */
    class_1058 method_18138(int age, int maxAge);

    /** getSprite at random. */
    class_1058 method_18139(class_5819 random);
}
