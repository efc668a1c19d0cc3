// Stand-in for GeckoLib's GeoCube: one box of a bone, in model pixels (1/16 block).
package software.bernie.geckolib.cache.object;

/** origin: the box's lowest corner; size: its extent; u, v: its texture offset in texture pixels. */
public record GeoCube(float originX, float originY, float originZ, float sizeX, float sizeY, float sizeZ, float u, float v) {
}
