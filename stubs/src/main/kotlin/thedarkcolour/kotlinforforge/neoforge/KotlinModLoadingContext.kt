// Stand-in for Kotlin for Forge's KotlinModLoadingContext: gives a Kotlin mod its mod event bus.
package thedarkcolour.kotlinforforge.neoforge

import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModLoadingContext

/** The context of the mod being loaded (FML's active container). */
class KotlinModLoadingContext private constructor(private val container: ModContainer) {
    /** The mod bus: lifecycle (setup) and registration events are posted here. */
    val kEventBus: IEventBus
        get() = container.eventBus

    companion object {
        @JvmStatic
        fun get(): KotlinModLoadingContext = KotlinModLoadingContext(ModLoadingContext.get().activeContainer)
    }
}
