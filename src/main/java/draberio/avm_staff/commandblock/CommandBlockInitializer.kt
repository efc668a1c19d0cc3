/*
 * Runs the common startup sequence for the command block staff: load the config, register content,
 * register packet types, then register the staff handler. Packets of both directions, named C2S
 * and S2C, share one list, and each one sets itself up through its own register method. The
 * handler is keyed to the same item id that CommandBlockClientInitializer uses for its renderer,
 * so handler and renderer both attach to one item. initialize is the only public entry point, and
 * the three private steps run only through it, in a fixed order.
 */
package draberio.avm_staff.commandblock

import net.minecraft.class_1802
import net.minecraft.class_7923

import opekope2.avm_staff.api.staff.StaffHandler

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.networking.c2s.play.AdjustPushPullDepthC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.AdjustStaffSettingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.AdjustSurfaceOffsetC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ConfirmStructurePlacementC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlLoadC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlModeToggleC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSelectC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlShootC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSummonC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlTargetC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBeamModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBlockTrackerModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CyclePlacementModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.EjectStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ElectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.FloorMakeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.LaunchHeldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PlaceStairC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PushDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReleaseDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.RemoveShieldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.RequestCustomCommandsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.RequestShieldWhitelistC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.RequestStructureListC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectSurfaceC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetBeamColorC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetChokingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetFillPos1C2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetPaintModifierC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetRidingStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldFriendC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldJoiningC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.StopStaffActionsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SyncCustomCommandsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleBoundBeamC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFavoriteBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFillModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSingleBlockModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSurfaceSelectC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSurfaceSubmodeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateDisableTreeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateEffectCapsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateServerSettingsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateStaffTipC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.CustomCommandListS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ElectrifiedStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenDisableTreeS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenServerSettingsS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldSocialS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldWhitelistS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.StartStructurePreviewS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.StructureListS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.SurfaceSelectionS2CPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Holds no state of its own, so each call to initialize repeats every load and registration below.
 */
object CommandBlockInitializer {
  fun initialize() {
    // The config loads before any content, packet or handler is registered, so whatever those
    // steps read from CommandBlockConfig already holds its loaded values.
    CommandBlockConfig.load()
    // Content registration comes before networking, so data component types, enchantments and
    // sounds exist before any packet or handler is registered.
    registerContent()
    initializeNetworking()
    registerStaffHandlers()
  }

  private fun registerContent() {
    DataComponentTypes.register()
    // Referenced so the object's initializer runs
    Enchantments
    ModSounds.register()
  }

  /**
   * Called only from initialize, after registerContent and before registerStaffHandlers.
   */
  private fun initializeNetworking() {
    // Each call below registers one packet type through that packet's own register method. Every
    // packet imported above appears exactly once here, with C2S and S2C packets mixed in one list.
    ChangeStaffAbilityC2SPacket.register()
    UnelectrifyC2SPacket.register()

    ExecuteCommandC2SPacket.register()
    SelectTargetPlayerC2SPacket.register()
    SelectProjectileTypeC2SPacket.register()
    CycleBlockTrackerModeC2SPacket.register()
    CyclePlacementModeC2SPacket.register()
    CycleBeamModeC2SPacket.register()
    AdjustPushPullDepthC2SPacket.register()
    ToggleAdvancedControlC2SPacket.register()
    SelectBlockC2SPacket.register()
    ToggleFavoriteBlockC2SPacket.register()
    SetFillPos1C2SPacket.register()
    PlaceStairC2SPacket.register()
    ControlModeToggleC2SPacket.register()
    ControlSelectC2SPacket.register()
    ControlShootC2SPacket.register()
    ControlLoadC2SPacket.register()
    ControlTargetC2SPacket.register()
    ControlSummonC2SPacket.register()
    StopStaffActionsC2SPacket.register()
    ToggleBoundBeamC2SPacket.register()
    AdjustStaffSettingC2SPacket.register()
    // The structure list request and StructureListS2CPacket sit together, followed a line later by
    // the preview start and placement confirm packets, so the structure packets occupy one run of
    // lines.
    RequestStructureListC2SPacket.register()
    StructureListS2CPacket.register()
    SelectCustomProjectileC2SPacket.register()
    StartStructurePreviewS2CPacket.register()
    ConfirmStructurePlacementC2SPacket.register()
    UpdateStaffTipC2SPacket.register()
    // ShieldState and BeamState are S2C packets placed among C2S ones; order in this list does not
    // split by direction.
    ShieldStateS2CPacket.register()
    BeamStateS2CPacket.register()
    OpenServerSettingsS2CPacket.register()
    UpdateServerSettingsC2SPacket.register()
    ControlPoolTypesS2CPacket.register()
    PlacementStateS2CPacket.register()
    // The three defense wall packets (push, release, reselect) and the held entity launch are
    // registered together.
    PushDefenseWallC2SPacket.register()
    ReleaseDefenseWallC2SPacket.register()
    LaunchHeldEntityC2SPacket.register()
    ReselectDefenseWallC2SPacket.register()
    SetRidingStaffC2SPacket.register()
    SetPaintModifierC2SPacket.register()
    FloorMakeC2SPacket.register()
    SetChokingC2SPacket.register()
    ToggleSingleBlockModeC2SPacket.register()
    // The custom command group has two C2S packets, sync and request, followed by
    // CustomCommandListS2CPacket as the only S2C member.
    SyncCustomCommandsC2SPacket.register()
    RequestCustomCommandsC2SPacket.register()
    CustomCommandListS2CPacket.register()
    ElectrifiedStateS2CPacket.register()
    SetBeamColorC2SPacket.register()
    UpdateEffectCapsC2SPacket.register()
    // In the surface group, offset, select, submode and reselect are C2S, and
    // SurfaceSelectionS2CPacket is the only S2C packet.
    AdjustSurfaceOffsetC2SPacket.register()
    ToggleSurfaceSelectC2SPacket.register()
    ToggleSurfaceSubmodeC2SPacket.register()
    ReselectSurfaceC2SPacket.register()
    SurfaceSelectionS2CPacket.register()
    // The shield group runs from the friend and joining settings through entity add and remove,
    // with RequestShieldWhitelistC2SPacket and ShieldWhitelistS2CPacket two lines apart.
    SetShieldFriendC2SPacket.register()
    SetShieldJoiningC2SPacket.register()
    SetShieldEntityC2SPacket.register()
    RemoveShieldEntityC2SPacket.register()
    RequestShieldWhitelistC2SPacket.register()
    ShieldWhitelistS2CPacket.register()
    ShieldSocialS2CPacket.register()
    ToggleFillModeC2SPacket.register()
    SyncShieldVisualsC2SPacket.register()
    // OpenDisableTree and UpdateDisableTree follow the same pattern as OpenServerSettings and
    // UpdateServerSettings above: an S2C open packet registered before its C2S update.
    OpenDisableTreeS2CPacket.register()
    UpdateDisableTreeC2SPacket.register()
    ElectrifyEntityC2SPacket.register()
    UnelectrifyEntityC2SPacket.register()
    RideStateS2CPacket.register()
    EjectStaffC2SPacket.register()
    // DisabledKeysS2CPacket is registered last; any packet added after it still registers before
    // registerStaffHandlers runs.
    DisabledKeysS2CPacket.register()
  }

  /**
   * Runs last in initialize, after every packet is registered. Its key is
   * class_7923.field_41178.method_10221 applied to class_1802.field_8866, built the same way as
   * the renderer key in CommandBlockClientInitializer, so the handler and the renderer share one
   * item id.
   */
  private fun registerStaffHandlers() {
    RegistryOverride.put(StaffHandler.REGISTRY, class_7923.field_41178.method_10221(class_1802.field_8866), CommandBlockHandler())
  }
}
