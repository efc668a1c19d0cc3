// Stand-in for Brigadier's Message (com.mojang.brigadier): text of an error or suggestion.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
