// Stand-in for Minecraft's Vec2f (intermediary class_241).
package net.minecraft;

public class class_241 {
    public final float field_1343;
    public final float field_1342;

    public class_241(float x, float y) {
        this.field_1343 = x;
        this.field_1342 = y;
    }

    @Override
    public String toString() {
        return "(" + field_1343 + ", " + field_1342 + ")";
    }
}
