// Stand-in for the Staff Mod's IStaffModClientPlatform: client services the loader-specific part of the Staff Mod provides.
package opekope2.avm_staff.api;

import net.minecraft.class_1087;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public interface IStaffModClientPlatform {
    /** A model loaded on its own (asked for through a model-loading plugin), by its id. */
    class_1087 getStandaloneModel(class_2960 id);

    IStaffModClientPlatform Instance = id -> class_310.method_1551().method_1554().getModel(id);
}
