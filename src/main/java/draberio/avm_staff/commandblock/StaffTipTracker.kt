package draberio.avm_staff.commandblock

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_310

import opekope2.avm_staff.util.StaffUtil

import org.joml.Quaternionf
import org.joml.Vector3f

import draberio.avm_staff.internal.networking.c2s.play.UpdateStaffTipC2SPacket

/**
 * Client-side staff tip tracking.
 *
 *  - [capture] stores the local measured world tip; it is considered fresh for 300 ms.
 *  - [captureThird] stores per-player tips, also fresh for 300 ms.
 *  - [tickSync] sends the local player's estimated tip to the server.
 */
@Environment(EnvType.CLIENT)
object StaffTipTracker {

    /** The player's own captured tip, or null if stale/absent. */
    @Volatile private var tip: class_243? = null
    @Volatile private var captureTimeMs: Long = 0

    /** Stores the measured world tip with the current time. */
    fun capture(worldTip: class_243) {
        tip = worldTip
        // Freshness is measured against this time, so a tip captured 300 ms ago or more reads as
        // absent.
        captureTimeMs = System.currentTimeMillis()
    }

    /**
     * In-view hammer-head reference. [viewTip] is the latest captured point;
     * [viewAvg] is a slow exponential average of it, approximating the rest position.
     * Their difference is the bob.
     */
    private val viewTip = Vector3f()
    private val viewAvg = Vector3f()
    @Volatile private var haveView = false
    @Volatile private var viewTimeMs: Long = 0

    fun captureView(v: Vector3f) {
        viewTip.set(v)
        if (!haveView) {
            viewAvg.set(v); haveView = true
        } else {
            // very slow average -> approximates the bob-free rest pose
            viewAvg.lerp(v, 0.004f)
        }
        viewTimeMs = System.currentTimeMillis()
    }

    /** World-space bob offset, amplified; zero when no fresh view reference exists. */
    fun bobDeltaWorld(camRotation: Quaternionf): class_243 {
        // A view reference older than 300 ms gives a zero offset, so a stale bob is never applied.
        if (!haveView || System.currentTimeMillis() - viewTimeMs > 300) return class_243.field_1353
        // A 0.1 offset between tip and average becomes 0.25 before rotation.
        val d = Vector3f(viewTip).sub(viewAvg).mul(2.5f) // amplify the bob
        d.rotate(camRotation)                           // camera -> world
        return class_243(d.x.toDouble(), d.y.toDouble(), d.z.toDouble())
    }

    private fun fresh(): class_243? =
        if (System.currentTimeMillis() - captureTimeMs < 300) tip else null

    /** The recent captured tip, or null if none is fresh. */
    fun current(): class_243? = fresh()

    // ── per-PLAYER captured tips, keyed by UUID with their capture time ──
    private val thirdTips = ConcurrentHashMap<UUID, Pair<class_243, Long>>()

    fun captureThird(uuid: UUID, worldTip: class_243) {
        thirdTips[uuid] = worldTip to System.currentTimeMillis()
    }

    fun currentThird(uuid: UUID): class_243? {
        val e = thirdTips[uuid] ?: return null
        // A stale entry stays in the map and simply returns null.
        return if (System.currentTimeMillis() - e.second < 300) e.first else null
    }

    /** Estimates the local player's tip and sends it to the server when it moved
     *  or at least every [HEARTBEAT_TICKS] calls. */
    fun tickSync() {
        val player = class_310.method_1551().field_1724 ?: return
        val mainHand = player.method_6047()
        // Syncing happens only while the main-hand staff holds this item; otherwise nothing is
        // sent.
        if (StaffUtil.getItemInStaff(mainHand) != class_1802.field_8866) return
        val t = StaffTipOffset.tipPosition(player, 1f)
        val last = lastSent
        // Counts every call that reaches here, so a resend is forced on the fifth call even when
        // the tip has not moved.
        sinceSent++
        if (last == null || last.method_1025(t) > 0.02 || sinceSent >= HEARTBEAT_TICKS) {
            UpdateStaffTipC2SPacket(t.field_1352, t.field_1351, t.field_1350).sendToServer()
            lastSent = t; sinceSent = 0
        }
    }

    private var lastSent: class_243? = null
    private var sinceSent = 0
    private const val HEARTBEAT_TICKS = 5  // force a send at least every 5 ticks
}
