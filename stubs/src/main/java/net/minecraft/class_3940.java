// Stand-in for Minecraft's BillboardParticle (intermediary class_3940): a particle drawn as one camera-facing quad.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class class_3940 extends class_703 {
    protected float field_17867;   // scale

    protected class_3940(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
        this.field_17867 = 0.1f * (world.field_9229.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    protected class_3940(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        this.field_17867 = 0.1f * (world.field_9229.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    /** getSize. */
    public float method_18132(float tickDelta) { return field_17867; }

    @Override public class_703 method_3087(float scale) {
        field_17867 *= scale;
        return super.method_3087(scale);
    }

    /** getMinU / getMaxU / getMinV / getMaxV. */
    protected abstract float method_18133();
    protected abstract float method_18134();
    protected abstract float method_18135();
    protected abstract float method_18136();

    /**
     * Builds the quad facing the camera with no roll and gives every vertex the same light
     * constant; the real particle also turns the quad by its angle and takes its light from
     * getBrightness.
     */
    @Override public void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta) {
        class_243 cam = camera.method_19326();
        float x = (float) (field_3858 + (field_3874 - field_3858) * tickDelta - cam.field_1352);
        float y = (float) (field_3838 + (field_3854 - field_3838) * tickDelta - cam.field_1351);
        float z = (float) (field_3856 + (field_3871 - field_3856) * tickDelta - cam.field_1350);
        Quaternionf rot = new Quaternionf(camera.method_23767());
        float size = method_18132(tickDelta);
        float[][] corners = {{-1f, -1f}, {-1f, 1f}, {1f, 1f}, {1f, -1f}};
        float[][] uvs = {{method_18134(), method_18136()}, {method_18134(), method_18135()}, {method_18133(), method_18135()}, {method_18133(), method_18136()}};
        for (int i = 0; i < 4; i++) {
            Vector3f v = new Vector3f(corners[i][0], corners[i][1], 0f).rotate(rot).mul(size).add(x, y, z);
            vertexConsumer.method_22912(v.x(), v.y(), v.z()).method_22913(uvs[i][0], uvs[i][1])
                .method_22915(field_3861, field_3842, field_3859, field_3841).method_22916(class_765.field_32767);
        }
    }
}
