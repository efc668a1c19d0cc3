// Stand-in for GeckoLib's GeoObjectRenderer: draws a GeckoLib model for a plain object (one quad per bone cube).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoObjectRenderer<T extends GeoAnimatable> implements GeoRenderer<T> {
    /** OverlayTexture.DEFAULT_UV (no hurt/white flash). */
    private static final int NO_OVERLAY = 655360;

    protected final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(layers);
    }

    public GeoObjectRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        layers.add(layer);
        return this;
    }

    /**
     * Poses the model (controllers, then the model's custom animations) and draws it: every bone in its
     * parent's space, one textured quad (the cube's front face) per cube of a bone that is not hidden, then
     * the layers for that bone. A null renderType is the model's; a null buffer comes from bufferSource. Each child
     * bone fetches the buffer again, as a layer drawn before it may have ended the old one.
     */
    public void render(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType,
                       class_4588 buffer, int packedLight, float partialTick) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        long instanceId = getInstanceId(animatable);
        model.handleAnimations(animatable, instanceId, new AnimationState<>(animatable, partialTick));
        class_2960 texture = model.getTextureResource(animatable);
        if (renderType == null) renderType = model.getRenderType(animatable, texture);
        if (buffer == null) buffer = bufferSource.getBuffer(renderType);
        for (GeoBone bone : baked.topLevelBones())
            renderRecursively(poseStack, animatable, baked, bone, renderType, bufferSource, buffer, partialTick, packedLight);
    }

    protected void renderRecursively(class_4587 poseStack, T animatable, BakedGeoModel baked, GeoBone bone,
                                     class_1921 renderType, class_4597 bufferSource, class_4588 buffer,
                                     float partialTick, int packedLight) {
        poseStack.method_22903();
        float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
        poseStack.method_22904(px + bone.getPosX() / 16f, py + bone.getPosY() / 16f, pz + bone.getPosZ() / 16f);
        if (bone.getRotZ() != 0) poseStack.method_22907(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.method_22907(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.method_22907(new Quaternionf().rotationX(bone.getRotX()));
        // GeckoLib also scales the bone about its pivot at this point. This stub's bones have no
        // scale.
        poseStack.method_22904(-px, -py, -pz);
        if (!bone.isHidden()) {
            Matrix4f pose = poseStack.method_23760().method_23761();
            for (GeoCube cube : bone.getCubes()) renderCube(pose, cube, baked, buffer, packedLight);
        }
        for (GeoRenderLayer<T> layer : layers)
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, baked, child, renderType, bufferSource, bufferSource.getBuffer(renderType), partialTick, packedLight);
        poseStack.method_22909();
    }

    /** The cube's front (lowest z) face as one quad, in blocks. */
    private static void renderCube(Matrix4f pose, GeoCube cube, BakedGeoModel baked, class_4588 buffer, int packedLight) {
        // GeckoLib draws all six faces of a cube, each with its own UV and normal. This stub draws
        // only this one.
        float x0 = cube.originX() / 16f, y0 = cube.originY() / 16f, z0 = cube.originZ() / 16f;
        float x1 = x0 + cube.sizeX() / 16f, y1 = y0 + cube.sizeY() / 16f;
        float u0 = cube.u() / baked.textureWidth(), v0 = cube.v() / baked.textureHeight();
        float u1 = (cube.u() + cube.sizeX()) / baked.textureWidth(), v1 = (cube.v() + cube.sizeY()) / baked.textureHeight();
        vertex(buffer, pose, x0, y0, z0, u0, v1, packedLight);
        vertex(buffer, pose, x1, y0, z0, u1, v1, packedLight);
        vertex(buffer, pose, x1, y1, z0, u1, v0, packedLight);
        vertex(buffer, pose, x0, y1, z0, u0, v0, packedLight);
    }

    private static void vertex(class_4588 buffer, Matrix4f pose, float x, float y, float z, float u, float v, int light) {
        buffer.method_22918(pose, x, y, z).method_22915(1f, 1f, 1f, 1f).method_22913(u, v)
                .method_22922(NO_OVERLAY).method_22916(light).method_22914(0f, 0f, -1f);
    }
}
