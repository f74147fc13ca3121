/*
 * No connection is checked, so the frame is queued even outside a game, where Fabric API's send
 * throws IllegalStateException.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.game.StandInHost;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Stand-in of Fabric API's client networking (not Fabric API): a sent payload is encoded through
 * its registered codec into the stand-in server's outbox; a server frame is decoded through the
 * registered codec and handed to the channel's receiver.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        Identifier channel = payload.type().id();
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().codec(channel);
        if (codec == null) {
            throw new IllegalArgumentException("no codec registered for " + channel);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        StandInHost.OUTBOX.add(new StandInHost.Frame(channel.toString(), data));
    }

    /** The host's side: a frame the server sent on the channel. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier channel, byte[] frame) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().codec(channel);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (codec == null || handler == null) {
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeBytes(frame);
        // The handler runs at once on the caller's thread, where Fabric API hands play payloads to
        // the client thread.
        handler.receive(codec.decode(buf), new Context(Minecraft.getInstance()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
