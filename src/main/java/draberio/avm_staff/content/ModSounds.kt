package draberio.avm_staff.content

import dev.architectury.registry.registries.DeferredRegister
import kotlin.jvm.JvmField
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_7924

/**
 * Sound events registered under the "avm_staff" namespace; assets/avm_staff/sounds.json names
 * the same ids.
 */
object ModSounds {
    private val SOUND_EVENTS: DeferredRegister<class_3414> =
            DeferredRegister.create("avm_staff", class_7924.field_41225)

    @JvmField val BEAM_START: class_3414 = sound("beam_start")
    @JvmField val BEAM_END: class_3414 = sound("beam_end")
    @JvmField val BEAM_LOOP: class_3414 = sound("beam_loop")
    @JvmField val FLY_LOOP: class_3414 = sound("fly_loop")

    // The event object is created here so callers can play it directly; the register hands that
    // same object to the registry.
    private fun sound(path: String): class_3414 {
        val id = class_2960.method_60655("avm_staff", path)
        val event = class_3414.method_47908(id)
        SOUND_EVENTS.register(id) { event }
        return event
    }

    fun register() {
        SOUND_EVENTS.register()
    }
}
