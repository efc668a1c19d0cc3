// Stand-in for GeckoLib's BakedGeoModel: the bone tree read from a .geo.json file.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/** topLevelBones: bones without a parent; bones: every bone by name; texture size in pixels. */
public record BakedGeoModel(List<GeoBone> topLevelBones, Map<String, GeoBone> bones, int textureWidth, int textureHeight) {
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }
}
