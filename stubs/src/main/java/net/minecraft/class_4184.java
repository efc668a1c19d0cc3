// Stand-in for Minecraft's Camera (intermediary class_4184): where the view is and which way it looks.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0.0, 0.0, 0.0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();

    /** getPos. */
    public class_243 method_19326() { return pos; }

    /** getRotation: turns view-space vectors (looking down -Z) into world directions. */
    public Quaternionf method_23767() { return rotation; }

    /** getYaw. */
    public float method_19330() { return yaw; }

    /** getPitch. */
    public float method_19329() { return pitch; }

    // Mojang name (Camera.getPosition), used under commandblock/neoforge/.
    public class_243 getPosition() { return method_19326(); }

    /** Stand-in game: places the camera (at the viewer's eye, or behind it in third person). */
    public void standinSet(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180f), -pitch * ((float) Math.PI / 180f), 0f);
    }

    /** The unit look direction (world space). */
    public Vector3f standinLook() { return new Vector3f(0f, 0f, -1f).rotate(rotation); }
}
