package draberio.avm_staff.content

import net.minecraft.class_2400
import net.minecraft.class_2960

object ModParticles {
    val BEAM_DOT_IDENTIFIER: class_2960 = class_2960.method_60655("avm_staff", "beam_dot")

    /**
     * Assigned by each loader when it registers the type under [BEAM_DOT_IDENTIFIER]; reading it
     * earlier throws.
     */
    lateinit var BEAM_DOT: class_2400
}
