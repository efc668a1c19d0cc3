// Stand-in for Minecraft's EntityS2CPacket (intermediary class_2684): an entity's move or turn, sent to clients.
package net.minecraft;

public abstract class class_2684 implements class_2596<Object> {
    protected final int id;
    protected final byte yaw;
    protected final byte pitch;
    protected final boolean onGround;

    protected class_2684(int id, byte yaw, byte pitch, boolean onGround) {
        this.id = id;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
    }

    public int getEntityId() {
        return id;
    }

    /** Yaw and pitch in degrees (sent as 256ths of a turn). */
    public float getYaw() {
        return yaw * 360.0f / 256.0f;
    }

    public float getPitch() {
        return pitch * 360.0f / 256.0f;
    }

    /** Stand-in for Minecraft's EntityS2CPacket.Rotate (intermediary class_2684$class_2687). */
    public static class class_2687 extends class_2684 {
        public class_2687(int entityId, byte yaw, byte pitch, boolean onGround) {
            super(entityId, yaw, pitch, onGround);
        }
    }
}
