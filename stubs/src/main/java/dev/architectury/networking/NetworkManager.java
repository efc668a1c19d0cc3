// Stand-in for Architectury's NetworkManager: in-process payload networking between the stand-in client and its integrated server.
package dev.architectury.networking;

import dev.architectury.utils.Env;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Every send encodes the payload with its registered codec into a class_9129 over a Netty buffer and
 * decodes a fresh copy from those bytes, so what the receiver gets went through the codec both ways.
 * Receivers run at once (queue runs its task immediately: one thread plays both sides).
 */
public final class NetworkManager {
    private NetworkManager() {}

    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable runnable);

        Env getEnvironment();
    }

    private record Channel<T>(class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {}

    private static final Map<class_2960, Channel<?>> C2S = new HashMap<>();
    private static final Map<class_2960, Channel<?>> S2C = new HashMap<>();

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> id,
                                                              class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
        (side == Side.C2S ? C2S : S2C).put(id.comp_2242(), new Channel<>(codec, receiver));
    }

    /** A payload type the server sends but this side does not receive (dedicated server). */
    public static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        S2C.putIfAbsent(id.comp_2242(), new Channel<>(codec, null));
    }

    /** From the client player to the integrated server: the receiver gets the sender's server player. */
    public static void sendToServer(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        standin.Console.event("c2s", id.toString());
        Channel<?> channel = C2S.get(id);
        if (channel == null) throw new IllegalArgumentException("Unknown C2S payload type " + id);
        class_746 clientPlayer = class_310.method_1551().field_1724;
        if (clientPlayer == null) throw new IllegalStateException("Cannot send " + id + " to the server: no client player");
        UUID uuid = clientPlayer.method_5667();
        class_3222 serverPlayer = standin.Session.server.method_3760().method_14602(uuid);
        if (serverPlayer == null) throw new IllegalStateException("Cannot send " + id + " to the server: no server player " + uuid);
        deliver(channel, payload, serverPlayer, Env.SERVER);
    }

    /** From the server to one player; only the current client's player has a client to receive it. */
    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        standin.Console.event("s2c", id.toString());
        Channel<?> channel = S2C.get(id);
        if (channel == null) throw new IllegalArgumentException("Unknown S2C payload type " + id);
        class_746 clientPlayer = class_310.method_1551().field_1724;
        if (clientPlayer == null || !clientPlayer.method_5667().equals(player.method_5667())) return;
        if (channel.receiver() == null) return;
        deliver(channel, payload, clientPlayer, Env.CLIENT);
    }

    public static void sendToPlayers(Iterable<class_3222> players, class_8710 payload) {
        for (class_3222 player : players) sendToPlayer(player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Channel<T> channel, class_8710 payload, class_1657 player, Env env) {
        ByteBuf bytes = Unpooled.buffer();
        channel.codec().encode(new class_9129(bytes), (T) payload);
        T copy = channel.codec().decode(new class_9129(Unpooled.copiedBuffer(bytes)));
        if (channel.receiver() == null) return;
        channel.receiver().receive(copy, new PacketContext() {
            @Override public class_1657 getPlayer() { return player; }
            @Override public void queue(Runnable runnable) { runnable.run(); }
            @Override public Env getEnvironment() { return env; }
        });
    }
}
