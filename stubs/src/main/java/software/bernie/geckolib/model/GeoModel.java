// Stand-in for GeckoLib's GeoModel: names an animatable's model, animation file and texture, and poses its bones each frame.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.FileLoader;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<class_2960, BakedGeoModel> models = new HashMap<>();
    private final Map<class_2960, Map<String, Animation>> animationFiles = new HashMap<>();
    private BakedGeoModel lastModel;

    /** The .geo.json file: assets/<namespace>/<path>. */
    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    /** The .animation.json file: assets/<namespace>/<path>. */
    public abstract class_2960 getAnimationResource(T animatable);

    public class_1921 getRenderType(T animatable, class_2960 texture) {
        return class_1921.method_23580(texture);
    }

    /** Called each frame after the controllers have posed the bones; change bones here. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** A bone of the model rendered last (empty before the first render, as in GeckoLib). */
    public Optional<GeoBone> getBone(String name) {
        return lastModel == null ? Optional.empty() : lastModel.getBone(name);
    }

    /** The model read from that file (read once, then cached); it becomes the one getBone answers from. */
    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model = models.computeIfAbsent(location, id -> FileLoader.loadModel(id, getClass().getClassLoader()));
        lastModel = model;
        return model;
    }

    /** The animations of that file by name (read once, then cached). */
    public Map<String, Animation> getAnimations(class_2960 location) {
        return animationFiles.computeIfAbsent(location, id -> FileLoader.loadAnimations(id, getClass().getClassLoader()));
    }

    /**
     * One frame: every bone back to its file pose, then each controller of the animatable's manager plays its
     * animation at the animatable's tick + partial tick, then setCustomAnimations.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        BakedGeoModel model = getBakedModel(getModelResource(animatable));
        for (GeoBone bone : model.bones().values()) bone.resetPose();
        Map<String, Animation> animations = getAnimations(getAnimationResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + state.getPartialTick();
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
            controller.process(state, tick, animations, name -> model.bones().get(name));
        setCustomAnimations(animatable, instanceId, state);
    }
}
