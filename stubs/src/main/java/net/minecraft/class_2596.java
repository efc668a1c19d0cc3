// Stand-in for Minecraft's Packet (intermediary class_2596): something sent over a connection (here: vanilla entity packets).
package net.minecraft;

public interface class_2596<T> {
}
