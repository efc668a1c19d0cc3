// Stand-in for Minecraft's VertexFormats (intermediary class_290): the built-in vertex layouts.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");          // POSITION_COLOR
    public static final class_293 field_1575 = new class_293("position_texture_color");  // POSITION_TEXTURE_COLOR
    public static final class_293 field_1592 = new class_293("position");                // POSITION
    public static final class_293 field_1580 = new class_293("new_entity");              // ENTITY
}
