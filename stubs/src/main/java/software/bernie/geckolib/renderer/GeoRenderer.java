// Stand-in for GeckoLib's GeoRenderer: a renderer of a GeckoLib model.
package software.bernie.geckolib.renderer;

import java.util.List;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T>> getRenderLayers();

    /** The id the animatable's instance cache keeps its animation state under. */
    default long getInstanceId(T animatable) {
        return System.identityHashCode(animatable);
    }
}
