// Stand-in for Minecraft's Particle (intermediary class_703): a client-only particle that moves, ages and dies.
package net.minecraft;

public abstract class class_703 {
    protected final class_638 field_3851;                    // world
    protected double field_3858, field_3838, field_3856;     // prevPosX / prevPosY / prevPosZ
    protected double field_3874, field_3854, field_3871;     // x / y / z
    protected double field_3852, field_3869, field_3850;     // velocityX / velocityY / velocityZ
    protected boolean field_3845;                            // onGround
    protected boolean field_3843;                            // dead
    protected int field_3866;                                // age
    protected int field_3847;                                // maxAge
    protected float field_3844;                              // gravityStrength
    protected float field_28786 = 0.98f;                     // velocityMultiplier
    protected float field_3861 = 1f, field_3842 = 1f, field_3859 = 1f;  // red / green / blue
    protected float field_3841 = 1f;                         // alpha
    protected float field_3839, field_3857;                  // angle / prevAngle

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        method_3063(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
        this.field_3847 = (int) (4.0f / (world.field_9229.nextFloat() * 0.9f + 0.1f));
    }

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this(world, x, y, z);
        // Velocity is kept exactly as given, unlike Minecraft, whose constructor adds random
        // spread and rescales it.
        this.field_3852 = velocityX;
        this.field_3869 = velocityY;
        this.field_3850 = velocityZ;
    }

    /** setPos. */
    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /** tick: older by one tick; falls, moves and slows until its time is up. */
    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        // This tick has no ground friction, unlike Minecraft, which also slows X and Z by 0.7
        // while on the ground.
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
    }

    /** move (no block collisions for particles here). */
    public void method_3069(double dx, double dy, double dz) {
        method_3063(field_3874 + dx, field_3854 + dy, field_3871 + dz);
    }

    /** markDead / isAlive. */
    public void method_3085() { field_3843 = true; }
    public boolean method_3086() { return !field_3843; }

    /** setColor / setAlpha / setMaxAge / getMaxAge. */
    public void method_3084(float red, float green, float blue) { field_3861 = red; field_3842 = green; field_3859 = blue; }
    protected void method_3083(float alpha) { field_3841 = alpha; }
    public void method_3077(int maxAge) { field_3847 = maxAge; }
    public int method_3082() { return field_3847; }

    /** scale: the base particle has no size. */
    public class_703 method_3087(float scale) { return this; }

    /** buildGeometry: its vertices for one frame. */
    public abstract void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta);

    /** getType: which sheet it is drawn with. */
    public abstract class_3999 method_18122();

    @Override public String toString() {
        return getClass().getSimpleName() + String.format(java.util.Locale.ROOT, "[%.2f %.2f %.2f age %d/%d]", field_3874, field_3854, field_3871, field_3866, field_3847);
    }
}
