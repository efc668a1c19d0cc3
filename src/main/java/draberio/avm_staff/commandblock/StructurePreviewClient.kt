package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3965

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.networking.c2s.play.ConfirmStructurePlacementC2SPacket

/**
 * Ghost placement of a structure template before it is built. The preview follows the crosshair
 * every tick; right-click places it (the server builds the template there), sneak+right-click
 * cancels it, and putting the staff away or leaving ability 6 drops it. Left-click is left alone:
 * with ability 6 it opens the quick command menu.
 */
@Environment(EnvType.CLIENT)
object StructurePreviewClient {

    /** How far the crosshair is followed, in blocks. */
    private const val REACH = 32.0

    var active: Boolean = false
        private set

    var name: String = ""
        private set
    var sizeX = 0
        private set
    var sizeY = 0
        private set
    var sizeZ = 0
        private set

    /** x, y, z triplets of the template's non-air blocks, relative to [origin]; empty = only the box. */
    var blocks: IntArray = IntArray(0)
        private set

    /** Where the template's minimum corner goes; null until the first tick has followed the crosshair. */
    var origin: class_2338? = null
        private set

    private var useWasDown = false

    fun start(name: String, sizeX: Int, sizeY: Int, sizeZ: Int, blocks: IntArray) {
        this.name = name
        this.sizeX = sizeX
        this.sizeY = sizeY
        this.sizeZ = sizeZ
        this.blocks = blocks
        origin = null
        // The press that cast the command may still be held: a confirm needs a fresh press.
        useWasDown = true
        active = true
        class_310.method_1551().field_1724?.let {
            CommandBlockConfig.feedback(it, class_2561.method_43470("§7[§6Structure§7] §fRight-click §ato place §f$name§a, sneak+right-click to cancel"), true)
        }
    }

    fun tick() {
        if (!active) return
        val client = class_310.method_1551()
        // With no player the preview ends silently, without the cancel message.
        val player = client.field_1724 ?: run { active = false; return }
        val stack = player.method_6047()
        // A stack without the ability component counts as ability 1.
        val ability = stack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
        // Any other item in the staff, or any other ability, ends the preview with the cancel
        // message.
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866 || ability != 6) {
            cancel()
            return
        }

        // The block the crosshair rests on (or the air block where the ray ends), centred under
        // the template's footprint; a hit face puts the template against that face.
        val hit = player.method_5745(REACH, 1.0f, false)
        val at = if (hit is class_3965 && hit.method_17783() == class_239.class_240.field_1332) {
            hit.method_17777().method_10093(hit.method_17780())
        } else {
            class_2338.method_49638(hit.method_17784())
        }
        // Centres the footprint on the block. A template 5 wide starts 2 blocks to the -x side,
        // since -5 / 2 = -2.
        origin = at.method_10069(-sizeX / 2, 0, -sizeZ / 2)

        // Only counts while no screen is open, so a press made in a screen is never taken as a
        // confirm.
        val useDown = client.field_1755 == null && client.field_1690.field_1904.method_1434()
        // Acts only on the press edge, so holding the button confirms once.
        if (useDown && !useWasDown) {
            // Whether sneak is held at the moment of the press decides between cancel and place.
            if (client.field_1690.field_1832.method_1434()) cancel() else confirm()
        }
        useWasDown = useDown
    }

    private fun confirm() {
        val o = origin ?: return
        ConfirmStructurePlacementC2SPacket(name, o.method_10263(), o.method_10264(), o.method_10260()).sendToServer()
        // A confirmed preview ends without the cancel message.
        active = false
    }

    fun cancel() {
        // Repeated cancels show the message only once.
        if (!active) return
        active = false
        class_310.method_1551().field_1724?.let {
            CommandBlockConfig.feedback(it, class_2561.method_43470("§7[§6Structure§7] §cPlacement cancelled"), true)
        }
    }

    fun renderHud(context: class_332) {
        if (!active) return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val centerX = client.method_22683().method_4486() / 2
        val y = client.method_22683().method_4502() - 72
        context.method_27534(
            tr,
            class_2561.method_43470("§6Structure §f$name §7${sizeX}×${sizeY}×${sizeZ}"),
            centerX, y, 0xFFFFFF
        )
        // The position part is left out until an origin exists.
        val where = origin?.let { "§7at §f${it.method_10263()} ${it.method_10264()} ${it.method_10260()}  §8·  " } ?: ""
        context.method_27534(
            tr,
            class_2561.method_43470("$where§eRight Click §7place  §8·  §eShift+Right Click §7cancel"),
            centerX, y + 11, 0xFFFFFF
        )
    }
}
