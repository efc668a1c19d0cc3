// Stand-in for Minecraft's StructurePlacementData (intermediary class_3492): how a template is placed (here: as saved).
package net.minecraft;

public class class_3492 {
    public class_3492() {
    }
}
