// Stand-in for the Staff Mod's StatUtil: counts how often each player used each item through a staff.
package opekope2.avm_staff.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1792;

public final class StatUtil {
    private StatUtil() {}

    /** Uses per entity UUID and item (the "used in staff" statistic). */
    public static final Map<UUID, Map<class_1792, Integer>> STAFF_ITEM_USES = new HashMap<>();

    public static void incrementStaffItemUseStat(class_1309 user, class_1792 item) {
        STAFF_ITEM_USES.computeIfAbsent(user.method_5667(), k -> new HashMap<>()).merge(item, 1, Integer::sum);
    }
}
