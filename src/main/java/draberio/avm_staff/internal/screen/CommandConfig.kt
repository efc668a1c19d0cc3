package draberio.avm_staff.internal.screen

/**
 * Starting values of a command's config screen. Duration is in seconds (the server multiplies by
 * 20); amplifier 0 is level I.
 */
data class CommandConfig(
    val text: String = "",
    val amount: Int = 1,
    val duration: Int = 30,
    val amplifier: Int = 0,
    val showParticles: Boolean = true,
    val command: String = ""
)
