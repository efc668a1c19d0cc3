/*
 * Carries a staff command request from the client and carries it out on the server. The client
 * builds the packet from a CommandData and CommandConfig and calls sendToServer. CODEC writes the
 * fields in a fixed order, and the receiver bound by register reads them back in that same order.
 * On the server the handler checks the held staff ability, resolves and range-checks the target,
 * checks the disable list, and then dispatches by the command's category to one of the private
 * execute helpers. Most actions record an undo with CommandBlockHandler, show a colored command
 * billboard, play a sound and confirm to the caster.
 */
package draberio.avm_staff.internal.networking.c2s.play

import com.mojang.brigadier.CommandDispatcher
import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2168
import net.minecraft.class_241
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.networking.s2c.play.StartStructurePreviewS2CPacket
import draberio.avm_staff.internal.screen.CommandCategory
import draberio.avm_staff.internal.screen.CommandConfig
import draberio.avm_staff.internal.screen.CommandData
import draberio.avm_staff.internal.screen.Commands
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.mixin.StructureTemplateAccessor

/**
 * Every field arrives as the client sent it, and the server clamps amount, duration and amplifier
 * before use. A null targetPlayerUuid makes the sender the target. extra is free text whose
 * meaning depends on the category: an item id, an attribute value, a tagged structure name, or a
 * custom command block.
 */
class ExecuteCommandC2SPacket(
    val commandId: String, val duration: Int, val amplifier: Int,
    val showParticles: Boolean, val amount: Int, val targetPlayerUuid: UUID?,
    val extra: String = ""
) : class_8710 {
    
    /**
     * Builds the packet from the client screen's selection, with config.text becoming extra.
     */
    constructor(command: CommandData, config: CommandConfig, targetUuid: UUID?) : this(
        command.id, config.duration, config.amplifier, config.showParticles,
        config.amount, targetUuid, config.text
    )

    /**
     * The server only handles the packet if register has already bound a receiver under ID.
     */
    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
    
    companion object {
        /**
         * Channel id avm_staff:execute_command. method_56479 returns it, which routes the packet
         * to the receiver registered under the same id.
         */
        val ID = class_8710.class_9154<ExecuteCommandC2SPacket>(class_2960.method_60655("avm_staff", "execute_command"))
        
        /**
         * The writer and reader must match field for field: the id string, three ints, a boolean,
         * an int, a presence flag, the UUID only when the flag is true, and then extra. For
         * example, a packet with no target writes false and no UUID, and the reader's false yields
         * null without consuming any UUID bytes. A new field must go in at the same position in
         * both lambdas.
         */
        val CODEC: class_9139<class_9129, ExecuteCommandC2SPacket> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.commandId)
                buf.method_53002(value.duration)
                buf.method_53002(value.amplifier)
                buf.method_52964(value.showParticles)
                buf.method_53002(value.amount)
                buf.method_52964(value.targetPlayerUuid != null)
                if (value.targetPlayerUuid != null) {
                    buf.method_10797(value.targetPlayerUuid)
                }
                buf.method_10814(value.extra)
            },
            { buf ->
                ExecuteCommandC2SPacket(
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readInt(),
                    if (buf.readBoolean()) buf.method_10790() else null,
                    buf.method_19772()
                )
            }
        )

        /**
         * Binds the C2S receiver. All work runs inside context.queue, Architectury's hook for
         * deferring packet handling to the game thread, so the world is not touched from the
         * network handler.
         */
        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet: ExecuteCommandC2SPacket, context ->
                context.queue {
                    // Packets whose context player is not a class_3222 are dropped silently.
                    val player = context.player as? class_3222 ?: return@queue
                    
                    // Only act while the staff's command ability is held
                    if (CommandBlockHandler.heldStaffAbility(player) != 6) return@queue
                    
                    // Custom blocks are handled before the ALL_COMMANDS lookup. They have their
                    // own disable key, cmd.custom, and run the extra text as commands.
                    if (packet.commandId == "custom_command") {
                        if (StaffTree.isDisabled("cmd.custom")) {
                            player.method_7353(class_2561.method_43470("§7[§6Command§7] §cCustom commands are disabled on this server."), true)
                            return@queue
                        }
                        executeCustomCommand(player, packet.extra)
                        return@queue
                    }
                    
                    // Unknown ids are dropped without any message to the player.
                    val command = Commands.ALL_COMMANDS.find { it.id == packet.commandId } ?: return@queue
                    val world = player.method_51469()
                    // With no UUID the sender is the target. Otherwise the entity must be a
                    // class_1309, and the range check is skipped when the sender picked
                    // themselves.
                    val target: class_1309 = if (packet.targetPlayerUuid != null) {
                        val found = world.method_14190(packet.targetPlayerUuid)
                        if (found !is class_1309) {
                            player.method_7353(class_2561.method_43470("§7[§6Command§7] §cTarget not found or can't receive effects!"), false)
                            return@queue
                        }
                        // The limit is 64 * 64 = 4096, compared directly with method_5858's value,
                        // so no square root is taken.
                        if (found !== player && player.method_5858(found) > MAX_TARGET_RANGE_SQUARED) {
                            player.method_7353(class_2561.method_43470("§7[§6Command§7] §cTarget out of range!"), false)
                            return@queue
                        }
                        found
                    } else player
                    // This check comes after target resolution, so a missing or distant target is
                    // reported before a disabled command.
                    val disableKey = StaffTree.commandKey(command.category.name, packet.commandId)
                    if (StaffTree.isDisabled(disableKey)) {
                        player.method_7353(class_2561.method_43470("§7[§6Command§7] §cThat command is disabled on this server."), true)
                        return@queue
                    }
                    // With a configured cap of 500, for example, a sent -3 becomes 0 and 9000
                    // becomes 500. Effects, modify and structure actions read the packet's raw
                    // values instead.
                    val effectiveAmount = packet.amount.coerceIn(0, CommandBlockConfig.maxCommandAmount.toInt())
                    when (command.category) {
                        // Duration and amplifier go in unclamped because executeEffect clamps them
                        // against the per-effect caps itself.
                        CommandCategory.EFFECTS -> executeEffect(target, packet.commandId, packet.duration, packet.amplifier, packet.showParticles, player.method_5667())
                        CommandCategory.EXPERIENCE -> {
                            if (target is class_3222) {
                                executeExperience(target, packet.commandId, effectiveAmount)
                                // The undo reapplies the same XP call with the negated amount. For
                                // example, +30 levels is undone by -30.
                                CommandBlockHandler.recordCommandUndo(player.method_5667(), "xp ${packet.commandId}") {
                                    executeExperience(target, packet.commandId, -effectiveAmount)
                                }
                            } else {
                                player.method_7353(class_2561.method_43470("§7[§6Command§7] §cOnly players can receive experience!"), false)
                                return@queue
                            }
                        }
                        // The sender is passed so that attribute errors are reported to them
                        // rather than to the target.
                        CommandCategory.ATTRIBUTES -> executeAttribute(player, target, packet.commandId, effectiveAmount, packet.extra)
                        CommandCategory.ENCHANTMENTS -> player.method_7353(class_2561.method_43470("§cEnchantments not yet implemented"), false)
                        CommandCategory.MISC -> executeMisc(target, packet.commandId)
                        CommandCategory.GIVE -> executeGive(player, target, packet.extra, effectiveAmount)
                        CommandCategory.MODIFY ->
                            if (packet.commandId == "modify_light") {
                                // The light level is set on the caster's staff, not on the target,
                                // and the undo turns it back to 0.
                                CommandBlockHandler.setStaffLight(player, packet.amount)
                                CommandBlockHandler.recordCommandUndo(player.method_5667(), "light off") { CommandBlockHandler.setStaffLight(player, 0) }
                            } else {
                                // The fire value is read before executeModify changes it, so the
                                // undo for ignite or extinguish can restore it.
                                val fireTicks = target.method_20802()
                                executeModify(target, packet.commandId, packet.duration)
                                // toggles are their own inverse, so the undo repeats the action;
                                // ignite and extinguish put back the fire the target had
                                CommandBlockHandler.recordCommandUndo(player.method_5667(), packet.commandId) {
                                    if (packet.commandId == "modify_ignite" || packet.commandId == "modify_extinguish") target.method_20803(fireTicks)
                                    else executeModify(target, packet.commandId, packet.duration)
                                }
                            }
                        CommandCategory.STRUCTURE -> executeStructure(player, packet.commandId, packet.extra, packet.amount)
                        CommandCategory.CUSTOM -> {} // handled above
                    }

                    // This runs after every branch that does not return. An empty billboard text
                    // skips only the billboard, so ENCHANTMENTS and helpers that stop on an error
                    // of their own still reach the sound and the Executed message.
                    val targetName = target.method_5477().string
                    val billboardDesc = buildBillboardText(command, packet, targetName, effectiveAmount)
                    if (billboardDesc.isNotEmpty()) CommandBlockHandler.showCommandBillboard(world, player, target, billboardDesc)
                    world.method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.5f, 1.5f)

                    val targetDesc = if (target != player) targetName else "yourself"
                    player.method_7353(class_2561.method_43470("§7[§6Command§7] §aExecuted §f${command.name} §aon §f$targetDesc"), true)
                }
            }
        }

        private val CMD_INFO = "§7" // light gray
        private val CMD_ERROR = "§c" // red
        /**
         * Argument colors, cycled in order, so the sixth highlighted argument reuses the first
         * color.
         */
        private val ARG_STYLES = arrayOf("§b", "§e", "§a", "§d", "§6")
        /** Cap for structure preview blocks; larger templates send no block coordinates. */
        private const val MAX_PREVIEW_BLOCKS = 12_000

        /**
         * Squared so it compares against the squared distance without a square root.
         */
        private val MAX_TARGET_RANGE_SQUARED = 64.0 * 64.0

        /** Colors a real command by its parsed arguments; an unparsed remainder is shown as an error. */
        private fun colorizeRealCommand(cmd: String, dispatcher: CommandDispatcher<class_2168>, source: class_2168): String {
            try {
                // Parsing only; nothing is executed here, and any exception falls back to the
                // plain gray text.
                val parse = dispatcher.parse(cmd, source)
                val sb = StringBuilder()
                var i = 0

                // Only the arguments of the last child context are colored, sorted by their start
                // offset, and the literal text between them stays gray.
                val args = parse.context.lastChild.arguments.values.sortedBy { it.range.start }
                var argStyleIdx = -1
                for (arg in args) {
                    argStyleIdx = (argStyleIdx + 1) % ARG_STYLES.size
                    val start = arg.range.start.coerceIn(0, cmd.length)
                    if (start >= cmd.length) break
                    val end = arg.range.end.coerceIn(0, cmd.length)
                    // An argument ending at or before i is skipped, and an overlapping start is
                    // clipped to i. For example, in a 12-character command with arguments at 5..7
                    // and 8..12, 0..5 is gray, 5..7 gets the first style, 7..8 is gray and 8..12
                    // gets the second.
                    if (end > i) {
                        if (start > i) sb.append(CMD_INFO).append(cmd.substring(i, start))
                        sb.append(ARG_STYLES[argStyleIdx]).append(cmd.substring(start.coerceAtLeast(i), end))
                        i = end
                    }
                }

                val reader = parse.reader
                // Unread input marks where parsing stopped. If the cursor is at 10 with 4
                // characters left, 10..14 is colored red.
                if (reader.canRead()) {
                    val errorStart = reader.cursor.coerceIn(0, cmd.length)
                    if (errorStart < cmd.length) {
                        val errorEnd = (errorStart + reader.remainingLength).coerceIn(errorStart, cmd.length)
                        if (errorStart > i) sb.append(CMD_INFO).append(cmd.substring(i, errorStart))
                        sb.append(CMD_ERROR).append(cmd.substring(errorStart.coerceAtLeast(i), errorEnd))
                        i = errorEnd
                    }
                }
                if (i < cmd.length) sb.append(CMD_INFO).append(cmd.substring(i))
                // An empty builder happens only for an empty command, which is then returned as
                // gray.
                return if (sb.isEmpty()) "$CMD_INFO$cmd" else sb.toString()
            } catch (e: Exception) {
                return "$CMD_INFO$cmd"
            }
        }

        // Tokens of synthetic billboard commands: literal words vs. highlighted arguments
        private fun lit(s: String) = s to false
        /**
         * Tokens are pairs of text and an is-argument flag, so callers never handle the boolean
         * directly.
         */
        private fun arg(s: String) = s to true

        /** Joins tokens into the one-line colored synthetic billboard command. */
        private fun colorTokens(vararg tokens: Pair<String, Boolean>): String {
            val sb = StringBuilder()
            var styleIdx = -1
            // Tokens are joined with gray spaces, and only arguments advance the color index. For
            // example, kill plus the argument Mob becomes §7kill§7 §bMob.
            for ((i, token) in tokens.withIndex()) {
                val (text, isArg) = token
                if (i > 0) sb.append("§7 ")
                if (isArg) {
                    styleIdx = (styleIdx + 1) % ARG_STYLES.size
                    sb.append(ARG_STYLES[styleIdx]).append(text)
                } else {
                    sb.append("§7").append(text)
                }
            }
            return sb.toString()
        }

        /**
         * Rebuilds a vanilla-style command line for the billboard and repeats the executors'
         * clamps so the shown numbers match what was applied. Categories and ids without a form
         * here return an empty string, which suppresses the billboard.
         */
        private fun buildBillboardText(command: CommandData, packet: ExecuteCommandC2SPacket, targetName: String, amount: Int): String {
            return when (command.category) {
                CommandCategory.EFFECTS -> {
                    val duration = packet.duration.coerceIn(0, CommandBlockConfig.effectDurationCap(command.id))
                    // The displayed level is one above the amplifier, so amplifier 1 shows level
                    // 2, kept between 1 and the effect's level cap.
                    val level = (packet.amplifier + 1).coerceIn(1, CommandBlockConfig.effectLevelCap(command.id))
                    colorTokens(lit("effect"), lit("give"), arg(targetName), arg(command.id), arg("$duration"), arg("$level"))
                }
                CommandCategory.EXPERIENCE -> colorTokens(lit("xp"), lit("add"), arg(targetName), arg("$amount"), lit(if (command.id == "xp_levels") "levels" else "points"))
                CommandCategory.ATTRIBUTES -> when {
                    command.id == "health" -> colorTokens(lit("effect"), lit("give"), arg(targetName), arg("instant_health"), arg("1"), arg("${packet.amount}"))
                    command.id == "hunger" -> colorTokens(lit("effect"), lit("give"), arg(targetName), arg("saturation"), arg("1"), arg("${packet.amount}"))
                    command.id.startsWith("attr_") -> colorTokens(lit("attribute"), arg(targetName), arg(command.id.removePrefix("attr_")), lit("base"), lit("set"), arg(packet.extra))
                    else -> ""
                }
                CommandCategory.MISC -> when (command.id) {
                    "clear_effects" -> colorTokens(lit("effect"), lit("clear"), arg(targetName))
                    "kill" -> colorTokens(lit("kill"), arg(targetName))
                    else -> ""
                }
                // Uses the same 1..6400 clamp and the same diamond default as executeGive.
                CommandCategory.GIVE -> colorTokens(lit("give"), arg(targetName), arg(packet.extra.ifEmpty { "diamond" }), arg("${amount.coerceIn(1, 100 * 64)}"))
                CommandCategory.MODIFY -> when (command.id) {
                    "modify_invulnerable" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{Invulnerable:1b}"))
                    "modify_glowing" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{Glowing:1b}"))
                    "modify_no_gravity" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{NoGravity:1b}"))
                    "modify_ignite" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{Fire:${packet.duration * 20}s}"))
                    "modify_silent" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{Silent:1b}"))
                    "modify_light" -> colorTokens(lit("data"), lit("modify"), lit("entity"), arg(targetName), arg("light_level"), lit("set"), lit("value"), arg("${packet.amount}"))
                    "modify_extinguish" -> colorTokens(lit("data"), lit("merge"), lit("entity"), arg(targetName), arg("{Fire:0s}"))
                    else -> ""
                }
                else -> ""
            }
        }

        /**
         * Ids outside this table return before anything is applied, and no undo is recorded for
         * them.
         */
        private fun executeEffect(
            target: class_1309, effectId: String, duration: Int,
            amplifier: Int, showParticles: Boolean, casterUuid: UUID? = null
        ) {
            val effect = when (effectId) {
                "speed" -> class_1294.field_5904
                "slowness" -> class_1294.field_5909
                "haste" -> class_1294.field_5917
                "mining_fatigue" -> class_1294.field_5901
                "strength" -> class_1294.field_5910
                "jump_boost" -> class_1294.field_5913
                "nausea" -> class_1294.field_5916
                "regeneration" -> class_1294.field_5924
                "resistance" -> class_1294.field_5907
                "fire_resistance" -> class_1294.field_5918
                "water_breathing" -> class_1294.field_5923
                "invisibility" -> class_1294.field_5905
                "blindness" -> class_1294.field_5919
                "night_vision" -> class_1294.field_5925
                "hunger" -> class_1294.field_5903
                "weakness" -> class_1294.field_5911
                "poison" -> class_1294.field_5899
                "wither" -> class_1294.field_5920
                "health_boost" -> class_1294.field_5914
                "absorption" -> class_1294.field_5898
                "saturation" -> class_1294.field_5922
                "levitation" -> class_1294.field_5902
                "luck" -> class_1294.field_5926
                "slow_falling" -> class_1294.field_5906
                "glowing" -> class_1294.field_5912
                else -> return
            }

            // Clamp client-sent duration and level to the configured caps.
            val safeDuration = duration.coerceIn(0, CommandBlockConfig.effectDurationCap(effectId))
            // The level cap is converted to a zero-based amplifier. A cap of 3 allows amplifiers
            // 0..2, and a cap of 0 or less still allows 0.
            val safeAmplifier = amplifier.coerceIn(0, (CommandBlockConfig.effectLevelCap(effectId) - 1).coerceAtLeast(0))
            // The duration is given in seconds and the instance takes ticks, so 30 seconds becomes
            // 600.
            target.method_6092(class_1293(effect, safeDuration * 20, safeAmplifier, false, showParticles, true))

            // The undo removes the whole effect, not just the part added here.
            if (casterUuid != null) CommandBlockHandler.recordCommandUndo(casterUuid, "effect $effectId") { target.method_6016(effect) }
        }
        
        /**
         * Runs one command under a permission-level-2 source built from the player's position,
         * rotation, world and name. An error is shown with the Structure prefix because structure
         * placement is the only caller.
         */
        private fun runStaffCommand(player: class_3222, command: String) {
            val server = player.field_13995 ?: return
            val source = class_2168(
                player,
                player.method_19538(),
                class_241(player.method_36455(), player.method_36454()),
                player.method_51469(),
                2,
                player.method_5477().string,
                player.method_5476() ?: class_2561.method_43470(player.method_5477().string),
                server,
                player
            )
            try {
                // The billboard is shown only when this call returns without throwing.
                server.method_3734().method_44252(source, command)
                val coloredCmd = colorizeRealCommand(command, server.method_3734().method_9235(), source)
                if (coloredCmd.isNotEmpty()) CommandBlockHandler.showCommandBillboard(player.method_51469(), player, player, coloredCmd)
            } catch (e: Exception) {
                player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cError: §f${e.message}"), false)
            }
        }
        
        // Per-player cooldown end times for long custom command blocks.
        private val customCmdCooldownUntil = mutableMapOf<UUID, Long>()
        /**
         * Blocks with at most this many lines never trigger the cooldown.
         */
        const val COOLDOWN_FREE_LINES = 3
        /**
         * Runs a multi-line block as real commands under a permission-level-2 source from the
         * player. Each line runs independently: one failing line reports its error and the rest
         * still run.
         */
        private fun executeCustomCommand(player: class_3222, raw: String) {
            val server = player.field_13995 ?: return
            val source = class_2168(
                player,
                player.method_19538(), class_241(player.method_36455(), player.method_36454()), player.method_51469(), 2,
                player.method_5477().string, player.method_5476() ?: class_2561.method_43470(player.method_5477().string), server, player
            )
            // For example, "/say hi\n# note\n\n" leaves the single command "say hi". Leading
            // slashes are stripped and comment lines are dropped.
            val commands = raw.split('\n').map { it.trim().removePrefix("/").trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            if (commands.isEmpty()) return

            // The whole block is rejected if any line, or its whole text as the settings screen
            // blacklists it, hits a blocked keyword.
            for (cmd in commands + raw) {
                val hit = CommandBlockConfig.blockedCustomCommandKeyword(cmd)
                if (hit != null) {
                    player.method_7353(class_2561.method_43470("§7[§6Command§7] §cBlocked by the server §7(§f$hit§7)"), false)
                    return
                }
            }
            // Rate-limit long blocks — only the first lines run free.
            if (CommandBlockConfig.autoCommandCooldown && commands.size > COOLDOWN_FREE_LINES) {
                // Uses world time in ticks. With 25 ticks left, the message shows 25 / 20 + 1 =
                // 2s.
                val now = player.method_51469().method_8510()
                val until = customCmdCooldownUntil[player.method_5667()] ?: 0L
                if (now < until) {
                    player.method_7353(class_2561.method_43470("§7[§6Command§7] §eOn cooldown §7(§f${(until - now) / 20 + 1}s§7)"), true)
                    return
                }
                // Each line beyond the free three adds one second, so a 5-line block sets a
                // cooldown of 40 ticks.
                customCmdCooldownUntil[player.method_5667()] = now + (commands.size - COOLDOWN_FREE_LINES) * 20L
            }

            var executed = 0
            var firstCmd: String? = null
            for (cmd in commands) {
                // The billboard shows the first parsed line even if that line itself failed.
                if (firstCmd == null) firstCmd = cmd
                try {
                    server.method_3734().method_44252(source, cmd)
                    executed++
                } catch (e: Exception) {
                    player.method_7353(class_2561.method_43470("§7[§6Command§7] §cError in §f$cmd§7: §f${e.message}"), false)
                }
            }
            // When every line failed, no billboard or sound follows.
            if (executed == 0) return

            val colored = colorizeRealCommand(firstCmd ?: "", server.method_3734().method_9235(), source)
            if (colored.isNotEmpty()) {
                // The (+N) count covers all parsed lines, not only those that ran.
                val summary = if (commands.size > 1) "$colored §7(+${commands.size - 1})" else colored
                CommandBlockHandler.showCommandBillboard(player.method_51469(), player, player, summary)
            }
            player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.5f, 1.5f)
        }

        /**
         * A negative amount removes XP, which is how the undo reverses a grant. Other ids do
         * nothing.
         */
        private fun executeExperience(targetPlayer: class_3222, commandId: String, amount: Int) {
            when (commandId) {
                "xp_levels" -> targetPlayer.method_7316(amount)
                "xp_points" -> targetPlayer.method_7255(amount)
            }
        }
        
        private fun executeAttribute(player: class_3222, target: class_1309, commandId: String, amount: Int, extra: String) {
            when {
                // A 1-tick instance whose amplifier is the clamped amount, so larger amounts give
                // a stronger single application.
                commandId == "health" -> target.method_6092(class_1293(class_1294.field_5915, 1, amount, false, false, true))
                commandId == "hunger" -> target.method_6092(class_1293(class_1294.field_5922, 1, amount, false, false, true))
                commandId.startsWith("attr_") -> {
                    val path = commandId.removePrefix("attr_")
                    // Bare paths get the minecraft namespace, so movement_speed resolves as
                    // minecraft:movement_speed.
                    val attrId = class_2960.method_12829(if (':' in path) path else "minecraft:$path")
                    val entry = attrId?.let { class_7923.field_41190.method_55841(it).orElse(null) }
                    if (entry == null) {
                        player.method_7353(class_2561.method_43470("§7[§6Attribute§7] §cUnknown attribute: §f$path"), false)
                        return
                    }
                    val instance = target.method_5996(entry)
                    if (instance == null) {
                        player.method_7353(class_2561.method_43470("§7[§6Attribute§7] §c${target.method_5477().string} has no §f${path.substringAfter('.')}"), false)
                        return
                    }
                    val value = extra.trim().toDoubleOrNull()
                    if (value == null) {
                        player.method_7353(class_2561.method_43470("§7[§6Attribute§7] §cInvalid value: §f$extra"), false)
                        return
                    }
                    instance.method_6192(value)
                    // After a base change, current health is lowered to the value of method_6063
                    // if it now exceeds it.
                    if (target.method_6032() > target.method_6063()) target.method_6033(target.method_6063())
                }
            }
        }
        
        /**
         * Unknown ids fall through and do nothing.
         */
        private fun executeMisc(target: class_1309, commandId: String) {
            when (commandId) {
                "clear_effects" -> target.method_6012()
                "kill" -> target.method_5643(target.method_37908().method_48963().method_48829(), Float.MAX_VALUE)
            }
        }
        
        private fun executeGive(player: class_3222, target: class_1309, itemId: String, amount: Int) {
            // An empty extra gives diamonds, and a bare name gets the minecraft namespace.
            val raw = itemId.trim().ifEmpty { "minecraft:diamond" }
            val id = class_2960.method_12829(if (':' in raw) raw else "minecraft:$raw")
            // An unparseable id and a registry miss both end at class_1802.field_8162, which is
            // reported as unknown.
            val item = if (id != null) class_7923.field_41178.method_10223(id) else class_1802.field_8162
            if (item == class_1802.field_8162) {
                player.method_7353(class_2561.method_43470("§7[§6Give§7] §cUnknown item: §f$raw"), false)
                return
            }
            // If the target is not a class_3222, the items go to the sender instead.
            val recipient = target as? class_3222 ?: player

            // The amount is split into stacks no larger than method_7882, at least 1. For example,
            // 150 with a limit of 64 gives 64, 64 and 22.
            var remaining = amount.coerceIn(1, 100 * 64)
            while (remaining > 0) {
                val stackSize = minOf(remaining, item.method_7882().coerceAtLeast(1))
                val stack = class_1799(item, stackSize)
                recipient.method_7270(stack)
                // Whatever method_7270 leaves in the stack is passed on to method_7328, so
                // overflow is not lost.
                if (!stack.method_7960()) recipient.method_7328(stack, false)
                remaining -= stackSize
            }
        }

        /**
         * Each toggle flips the target's current value, so running it twice restores the original.
         * Ignite sets at least 20 ticks.
         */
        private fun executeModify(target: class_1309, action: String, duration: Int) {
            when (action) {
                "modify_invulnerable" -> target.method_5684(!target.method_5655())
                "modify_glowing" -> target.method_5834(!target.method_5851())
                "modify_no_gravity" -> target.method_5875(!target.method_5740())
                "modify_ignite" -> target.method_20803(duration.coerceAtLeast(1) * 20)
                "modify_silent" -> target.method_5803(!target.method_5701())
                "modify_extinguish" -> target.method_5646()
            }
        }

        // Structure actions: place a structure or jigsaw by command, or preview a saved template.
        private fun executeStructure(player: class_3222, action: String, raw: String, size: Int) {
            val world = player.method_51469()
            val manager = world.method_14183()
            // A leading S, J or T selects the action and the rest is the name. For example,
            // "Sfoo:bar" places foo:bar by command, and untagged text is treated as T.
            val tagged = raw.isNotEmpty() && raw[0] in "SJT"
            val type = if (tagged) raw[0] else 'T'
            val name = if (tagged) raw.substring(1) else raw
            val id = class_2960.method_12829(name.trim().lowercase())
            if (id == null) {
                player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cPick a structure to load first."), false)
                return
            }
            if (type == 'S') {
                // S and J run as real commands through runStaffCommand. Only T reaches the preview
                // below.
                runStaffCommand(player, "place structure $id")
                return
            }
            if (type == 'J') {
                // The jigsaw form passes the same id both as the pool and as the target.
                runStaffCommand(player, "place jigsaw $id $id 7")
                return
            }

            try {
                // If no template is found, the player is told which templates are saved, listing
                // at most 20 names sorted by text.
                val template = manager.method_15094(id).orElse(null)
                if (template == null) {
                    val saved = manager.method_44226().map { it.toString() }.sorted().toList()
                    val hint = if (saved.isEmpty()) "§7(none found — save one with a structure block first)" else "§7available: §f${saved.take(20).joinToString(", ")}"
                    player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cNo structure named §f$id §8— $hint"), false)
                    return
                }

                val sz = template.method_15160()
                val coords = ArrayList<Int>()
                try {
                    // Access the internal palette list which holds block entries
                    val lists = (template as StructureTemplateAccessor).getBlockInfoLists()
                    if (lists.isNotEmpty()) {
                        // Only the first block list is read. Each kept block adds its x, y and z,
                        // and entries whose state reports method_26215 are skipped.
                        for (p in lists[0].method_27125()) {
                            if (!p.comp_1342().method_26215()) {
                                coords.add(p.comp_1341().method_10263())
                                coords.add(p.comp_1341().method_10264())
                                coords.add(p.comp_1341().method_10260())
                                // At 12,000 blocks the limit is 36,000 ints. Adding the 12,001st
                                // block pushes the size past it, and the list is then emptied so
                                // that no coordinates are sent.
                                if (coords.size > (MAX_PREVIEW_BLOCKS * 3)) {
                                    coords.clear()
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    coords.clear() // fallback on error
                }

                // The template's dimensions always go to the client, even when the coordinate list
                // is empty.
                StartStructurePreviewS2CPacket(id.toString(), sz.method_10263(), sz.method_10264(), sz.method_10260(), coords.toIntArray()).sendTo(player)
            } catch (e: Exception) {
                player.method_7353(class_2561.method_43470("§7[§6Structure§7] §cError: §f${e.message}"), false)
            }
        }

    }
    
    /**
     * Returns the shared ID so the packet is routed to the channel's receiver.
     */
    override fun method_56479(): class_8710.class_9154<ExecuteCommandC2SPacket> = ID
}
