// Stand-in of Fabric API's client play networking (1.21.11, intermediary names), not Fabric API.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.game.StandInHost;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * send encodes the payload through the codec registered for its channel (client to server) and
 * hands the bytes to the stand-in server (StandInHost.OUTBOX); the launcher delivers a server
 * frame to the receiver registered for its channel.
 */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the channel has a receiver already, as in Fabric API. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_2960 channel = payload.method_56479().id();
        class_9139<? super class_2540, class_8710> codec =
                (class_9139<? super class_2540, class_8710>) PayloadTypeRegistry.playC2S().codec(channel);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + channel + " is not registered for client to server");
        }
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.method_52979(data);
        StandInHost.OUTBOX.add(new StandInHost.Frame(channel.toString(), data));
    }

    /** Stand-in only: decodes the frame through the channel's codec and calls its receiver; false when it has none. */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_2960 channel, byte[] data, class_310 client) {
        class_9139<? super class_2540, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().codec(channel);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (codec == null || handler == null) {
            return false;
        }
        class_8710 payload = codec.decode(new class_2540().method_52983(data));
        handler.receive(payload, () -> client);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
