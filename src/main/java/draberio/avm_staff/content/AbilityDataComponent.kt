package draberio.avm_staff.content

import com.mojang.serialization.Codec
import io.netty.buffer.ByteBuf
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * The staff's selected ability: 1 beam, 2 electrify, 3 placement, 4 projectile, 5 shield,
 * 6 commands.
 */
data class AbilityDataComponent(val selectedAbility: Int) {
    companion object {
        // Saved and sent as the bare number, so the two codecs always agree.
        val CODEC: Codec<AbilityDataComponent> =
            Codec.INT.xmap({ AbilityDataComponent(it) }, { it.selectedAbility })

        val PACKET_CODEC: class_9139<ByteBuf, AbilityDataComponent> =
            class_9135.field_48550.method_56432({ AbilityDataComponent(it) }, { it.selectedAbility })
    }
}
