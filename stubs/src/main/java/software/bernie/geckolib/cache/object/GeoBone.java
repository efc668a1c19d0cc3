// Stand-in for GeckoLib's GeoBone: a named bone with pivot, rotation (radians), position offset, cubes and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike GeckoLib's GeoBone, this one has no scale, so nothing can scale a bone.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final float pivotX, pivotY, pivotZ;
    private final float initialRotX, initialRotY, initialRotZ;
    private final List<GeoCube> cubes = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private boolean hidden;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                   float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.initialRotX = rotX;
        this.initialRotY = rotY;
        this.initialRotZ = rotZ;
        resetPose();
    }

    public String getName() { return name; }

    public GeoBone getParent() { return parent; }

    public List<GeoCube> getCubes() { return cubes; }

    public List<GeoBone> getChildBones() { return children; }

    public float getPivotX() { return pivotX; }

    public float getPivotY() { return pivotY; }

    public float getPivotZ() { return pivotZ; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public float getRotZ() { return rotZ; }

    public void setRotX(float rotX) { this.rotX = rotX; }

    public void setRotY(float rotY) { this.rotY = rotY; }

    public void setRotZ(float rotZ) { this.rotZ = rotZ; }

    public float getPosX() { return posX; }

    public float getPosY() { return posY; }

    public float getPosZ() { return posZ; }

    public void setPosX(float posX) { this.posX = posX; }

    public void setPosY(float posY) { this.posY = posY; }

    public void setPosZ(float posZ) { this.posZ = posZ; }

    /** A hidden bone draws none of its own cubes (its children and render layers still run). */
    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    /** Back to the model file's pose (rotation from the file, no offset), before each frame's animations. */
    public void resetPose() {
        rotX = initialRotX;
        rotY = initialRotY;
        rotZ = initialRotZ;
        posX = posY = posZ = 0;
    }
}
