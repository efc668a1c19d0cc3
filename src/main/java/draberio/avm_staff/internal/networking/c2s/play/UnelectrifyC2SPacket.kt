/*
 * Handles a payload-free request to strip electrification from what the player aims at. It first
 * requires the held staff to contain class_1802.field_8866, then casts a 50-block ray. An
 * electrified class_1309 found before the block hit wins. Otherwise the block position of the hit
 * is checked. Exactly one of three feedback lines is sent once the item check passes, and only the
 * matching CommandBlockHandler removal runs.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1309
import net.minecraft.class_1675
import net.minecraft.class_1802
import net.minecraft.class_2398
import net.minecraft.class_238
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S packet: the server raycasts from the player's eye and removes electrification
 * from the electrified entity in the aim, or else from the block under the aim.
 */
class UnelectrifyC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<UnelectrifyC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<UnelectrifyC2SPacket> = class_8710.class_9154(
            class_2960.method_60655("avm_staff", "unelectrify")
        )

        // The encoder writes nothing and the decoder builds a fresh instance, so nothing crosses
        // the wire. Unlike the object-based packets, each decode yields a new object.
        val CODEC: class_9139<class_9129, UnelectrifyC2SPacket> =
            class_9139.method_56438<class_9129, UnelectrifyC2SPacket>(
                { _, _ -> },
                { UnelectrifyC2SPacket() }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
                ctx.queue {
                    // Only class_3222 senders are processed, and the cast runs on the game thread
                    // inside the queued task.
                    val player = ctx.player as? class_3222 ?: return@queue
                    val staffStack = player.method_6047()
                    // The staff in the stack from method_6047 must hold exactly
                    // class_1802.field_8866. Any other item, or none, ends the request with no
                    // message.
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue

                    val world  = player.method_51469()
                    // end is start plus dir scaled by reach: with start (0,64,0) and dir (1,0,0),
                    // end is (50,64,0).
                    val reach  = 50.0
                    val start  = player.method_5836(1.0f)
                    val dir    = player.method_5828(1.0f)
                    val end    = start.method_1019(dir.method_1021(reach))

                    // The block ray runs first so that its hit point can cap the entity search. An
                    // entity beyond the aimed block is never chosen.
                    val blockHit = world.method_17742(
                        class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player)
                    )

                    // ── Check entities first (closest wins), up to the aimed block ──
                    val entityHit = class_1675.method_18077(
                        world, player, start, blockHit.method_17784(),
                        class_238(start, blockHit.method_17784()).method_1014(1.5)
                    ) { e -> e is class_1309 && e != player && !e.method_7325() && e.method_5805() && CommandBlockHandler.isEntityElectrified(e.method_5667()) }

                    // The search spans a box from start to the block hit point, passed through
                    // method_1014(1.5). Its filter admits only electrified class_1309 entities
                    // other than the player. A null result gives null here and falls through to
                    // the block check.
                    val closestEntity = entityHit?.method_17782() as? class_1309
                    if (closestEntity != null) {
                        CommandBlockHandler.removeElectrifiedEntity(closestEntity.method_5667(), world)
                        // center lifts the entity position by half of method_17682: a value of 1.8
                        // at y=64 gives y=64.9, where the 15 particles appear.
                        val center = closestEntity.method_19538().method_1031(0.0, closestEntity.method_17682() / 2.0, 0.0)
                        world.method_8396(null, closestEntity.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.5f, 1.2f)
                        world.method_14199(
                            class_2398.field_11251,
                            center.field_1352, center.field_1351, center.field_1350,
                            15, 0.3, 0.3, 0.3, 0.05
                        )
                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] Entity un-electrified"),
                            true
                        )
                        // Returning here gives an entity hit priority, so an electrified block
                        // under the aim stays electrified for this request.
                        return@queue
                    }

                    // ── Then check blocks ─────────────────────────────────
                    // On a miss the ray still yields a position at its end, which is simply
                    // checked like any other block.
                    val targetPos = blockHit.method_17777()

                    // removeElectrifiedBlock runs only after isBlockElectrified confirms the
                    // position, so a plain block just gets the failure message.
                    if (CommandBlockHandler.isBlockElectrified(targetPos)) {
                        CommandBlockHandler.removeElectrifiedBlock(targetPos)
                        // This branch uses a different class_3419 constant than the entity branch,
                        // and it centres its 10 particles by adding 0.5 on each axis.
                        world.method_8396(null, targetPos, class_3417.field_15102, class_3419.field_15245, 0.5f, 1.2f)
                        world.method_14199(
                            class_2398.field_11251,
                            targetPos.method_10263() + 0.5, targetPos.method_10264() + 0.5, targetPos.method_10260() + 0.5,
                            10, 0.3, 0.3, 0.3, 0.02
                        )
                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] Block un-electrified"),
                            true
                        )
                    } else {
                        // Reached when neither an electrified entity nor an electrified block lies
                        // in the aim. Nothing is changed.
                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] §cNothing electrified in your aim"),
                            true
                        )
                    }
                }
            }
        }
    }
}
