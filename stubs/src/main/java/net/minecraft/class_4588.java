// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes vertices one attribute call at a time.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    /** vertex: starts a new vertex at a position. */
    class_4588 method_22912(float x, float y, float z);

    /** color (0..255 channels). */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture. */
    class_4588 method_22913(float u, float v);

    /** overlay. */
    class_4588 method_22922(int overlay);

    /** light. */
    class_4588 method_22916(int light);

    /** normal. */
    class_4588 method_22914(float x, float y, float z);

    /** vertex: the position transformed by a matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x(), v.y(), v.z());
    }

    /** color (0..1 channels). */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0f), (int) (green * 255.0f), (int) (blue * 255.0f), (int) (alpha * 255.0f));
    }

    /** color (packed ARGB). */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    // Mojang names (VertexConsumer), used under commandblock/neoforge/ and by the GeckoLib stand-in.
    default class_4588 addVertex(float x, float y, float z) { return method_22912(x, y, z); }
    default class_4588 addVertex(Matrix4f matrix, float x, float y, float z) { return method_22918(matrix, x, y, z); }
    default class_4588 setColor(int red, int green, int blue, int alpha) { return method_1336(red, green, blue, alpha); }
    default class_4588 setColor(float red, float green, float blue, float alpha) { return method_22915(red, green, blue, alpha); }
    default class_4588 setColor(int argb) { return method_39415(argb); }
    default class_4588 setUv(float u, float v) { return method_22913(u, v); }
    default class_4588 setOverlay(int overlay) { return method_22922(overlay); }
    default class_4588 setLight(int light) { return method_22916(light); }
    default class_4588 setNormal(float x, float y, float z) { return method_22914(x, y, z); }
}
