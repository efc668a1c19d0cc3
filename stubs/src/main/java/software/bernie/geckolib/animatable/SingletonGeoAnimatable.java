// Stand-in for GeckoLib's SingletonGeoAnimatable: one animatable object rendered for many things.
package software.bernie.geckolib.animatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
}
