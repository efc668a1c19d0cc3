package draberio.avm_staff.internal.staff.handler

/**
 * HOLD carries the grabbed entity while use is held; BOUND pins it under the staff tip until the
 * next right-click lets it go.
 */
enum class BeamMode(val displayName: String) {
    HOLD("Hold"),
    BOUND("Bound")
}
