// Stand-in for Minecraft's SpriteBillboardParticle (intermediary class_4003): a billboard particle showing a sprite.
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    protected class_1058 field_17886;   // sprite

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    protected class_4003(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** setSprite. */
    protected void method_18141(class_1058 sprite) { this.field_17886 = sprite; }

    /** setSprite from a provider, at random. */
    public void method_18142(class_4002 spriteProvider) { method_18141(spriteProvider.method_18139(field_3851.field_9229)); }

    /** setSpriteForAge. */
    public void method_18140(class_4002 spriteProvider) {
        if (!field_3843) method_18141(spriteProvider.method_18138(field_3866, field_3847));
    }

    /**
     * With no sprite set, these four return the whole 0..1 texture range, where Minecraft's
     * particle would throw on the missing sprite.
     */
    @Override protected float method_18133() { return field_17886 == null ? 0f : field_17886.method_4594(); }
    @Override protected float method_18134() { return field_17886 == null ? 1f : field_17886.method_4577(); }
    @Override protected float method_18135() { return field_17886 == null ? 0f : field_17886.method_4593(); }
    @Override protected float method_18136() { return field_17886 == null ? 1f : field_17886.method_4575(); }
}
