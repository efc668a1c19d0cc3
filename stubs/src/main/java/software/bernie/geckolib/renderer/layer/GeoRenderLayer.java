// Stand-in for GeckoLib's GeoRenderLayer: extra drawing a GeckoLib renderer does per bone.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T> getRenderer() {
        return renderer;
    }

    /**
     * Called for every bone while it is drawn; poseStack is in that bone's space (pivot, rotation and
     * offset applied). Hidden bones are passed too.
     */
    public void renderForBone(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
                              class_4597 bufferSource, class_4588 buffer, float partialTick,
                              int packedLight, int packedOverlay) {
    }
}
