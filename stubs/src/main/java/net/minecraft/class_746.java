// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player on the client side.
package net.minecraft;

public class class_746 extends class_742 {
    public final class_634 field_3944;   // networkHandler
    private final class_1657 serverPlayer;

    /**
     * The client copy of the local player: same UUID, entity id and inventory as its server player
     * (one world, two sides).
     */
    public class_746(class_310 client, class_638 world, class_634 networkHandler, class_1657 serverPlayer) {
        super(world, serverPlayer.method_5667(), serverPlayer.getProfileName(), serverPlayer.method_31548());
        this.field_3944 = networkHandler;
        this.serverPlayer = serverPlayer;
        method_5838(serverPlayer.method_5628());
        standinCopyFrom(serverPlayer);
        field_6014 = serverPlayer.method_23317();
        field_6036 = serverPlayer.method_23318();
        field_5969 = serverPlayer.method_23321();
    }

    /** The server player this client player mirrors. */
    public class_1657 standinServerPlayer() { return serverPlayer; }

    /** Stand-in game: takes the server player's position, look, motion, ground state and health after a server tick. */
    public void standinCopyFrom(class_1657 from) {
        field_6014 = method_23317();
        field_6036 = method_23318();
        field_5969 = method_23321();
        field_5982 = method_36454();
        field_6004 = method_36455();
        field_6220 = field_6283;
        field_6259 = field_6241;
        method_5814(from.method_23317(), from.method_23318(), from.method_23321());
        method_36456(from.method_36454());
        method_36457(from.method_36455());
        field_6241 = from.field_6241;
        field_6283 = from.field_6283;
        method_18799(from.method_18798());
        method_24830(from.method_24828());
        field_6017 = from.field_6017;
        if (method_6032() != from.method_6032()) method_6033(from.method_6032());
    }

    /** playSound: the local player's own sounds are heard on the client (the server leaves this player out). */
    @Override public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!method_5701() && method_37908() != null) {
            method_37908().method_43128(this, method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, volume, pitch);
        }
    }

    /** Client-side tick of the local player: only the item in use (the server copy does the moving). */
    public void standinClientTick() {
        tickActiveItemStack();
    }
}
