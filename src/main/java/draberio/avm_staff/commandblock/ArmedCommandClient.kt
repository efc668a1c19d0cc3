package draberio.avm_staff.commandblock

import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * The command that right-click with ability 6 casts on the current target.
 */
@Environment(EnvType.CLIENT)
object ArmedCommandClient {

    /**
     * Volatile, since it is written and read without a lock. It is null until the first arm.
     */
    @Volatile var armed: ExecuteCommandC2SPacket? = null
        private set

    fun arm(packet: ExecuteCommandC2SPacket, name: String) {
        armed = packet
    }
}
