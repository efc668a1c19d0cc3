package draberio.avm_staff.internal.event_handler

/**
 * Ride modes. The ordinal is what RideStateS2CPacket carries; 2 is forward flight.
 */
enum class RideMode {
    /**
     * The order is the wire format, so reordering or inserting constants changes what each
     * received ordinal means.
     */
    HOVER, ASCEND, FORWARD
}
