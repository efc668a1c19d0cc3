/*
 * Registers three item data component types under the "avm_staff" namespace through one
 * Architectury deferred register bound to the data component type registry. Each type is built
 * from its component class's codec and packet codec. The entries reach the game registry only when
 * register() runs, so that call belongs in mod setup.
 */
package draberio.avm_staff.commandblock.content

import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import kotlin.jvm.JvmField
import net.minecraft.class_2960
import net.minecraft.class_7924
import net.minecraft.class_9331
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.CustomCommandsComponent
import draberio.avm_staff.content.ShieldWhitelistComponent

object DataComponentTypes {
    /**
     * Every type declared below is queued on this single register, so one register() call submits
     * them all together.
     */
    private val COMPONENT_TYPES: DeferredRegister<class_9331<*>> =
            DeferredRegister.create("avm_staff", class_7924.field_49659)

    @JvmField
    val SELECTED_ABILITY: RegistrySupplier<class_9331<AbilityDataComponent>> =
            COMPONENT_TYPES.register(
                    class_2960.method_60655("avm_staff", "selected_ability")
            ) {
                // The plain codec sets how the value is saved with the item stack, and the packet
                // codec sets how it is synced over the network.
                class_9331.method_57873<AbilityDataComponent>()
                    .method_57881(AbilityDataComponent.CODEC)
                    .method_57882(AbilityDataComponent.PACKET_CODEC)
                    .method_57880()
            }

    @JvmField
    val SHIELD_WHITELIST: RegistrySupplier<class_9331<ShieldWhitelistComponent>> =
            COMPONENT_TYPES.register(
                    class_2960.method_60655("avm_staff", "shield_whitelist")
            ) {
                class_9331.method_57873<ShieldWhitelistComponent>()
                    .method_57881(ShieldWhitelistComponent.CODEC)
                    .method_57882(ShieldWhitelistComponent.PACKET_CODEC)
                    .method_57880()
            }

    @JvmField
    val CUSTOM_COMMANDS: RegistrySupplier<class_9331<CustomCommandsComponent>> =
            COMPONENT_TYPES.register(
                    class_2960.method_60655("avm_staff", "custom_commands")
            ) {
                class_9331.method_57873<CustomCommandsComponent>()
                    .method_57881(CustomCommandsComponent.CODEC)
                    .method_57882(CustomCommandsComponent.PACKET_CODEC)
                    .method_57880()
            }

    fun register() {
        // Hands all queued component types to the registry in one step.
        COMPONENT_TYPES.register()
    }
}
