// Stand-in for Minecraft's ParticleTextureSheet (intermediary class_3999): how a particle's quads are drawn (named only).
package net.minecraft;

public class class_3999 {
    public static final class_3999 field_17827 = new class_3999("terrain_sheet");               // TERRAIN_SHEET
    public static final class_3999 field_17828 = new class_3999("particle_sheet_opaque");       // PARTICLE_SHEET_OPAQUE
    public static final class_3999 field_17829 = new class_3999("particle_sheet_translucent");  // PARTICLE_SHEET_TRANSLUCENT
    public static final class_3999 field_17830 = new class_3999("particle_sheet_lit");          // PARTICLE_SHEET_LIT
    public static final class_3999 field_17831 = new class_3999("custom");                      // CUSTOM
    public static final class_3999 field_17832 = new class_3999("no_render");                   // NO_RENDER

    private final String name;

    public class_3999(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
