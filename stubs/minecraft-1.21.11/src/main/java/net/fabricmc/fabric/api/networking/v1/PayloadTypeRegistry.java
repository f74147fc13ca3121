// Stand-in of Fabric API's payload type registry (1.21.11, intermediary names), not Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Keeps the codec of each channel, one registry for each direction.
 */
public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    /** Client to server, in play. */
    public static PayloadTypeRegistry<class_2540> playC2S() {
        return PLAY_C2S;
    }

    /** Server to client, in play. */
    public static PayloadTypeRegistry<class_2540> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        this.codecs.put(id.id(), codec);
    }

    /** Stand-in only: the codec registered for the channel, or null. */
    public class_9139<? super B, ? extends class_8710> codec(class_2960 channel) {
        return this.codecs.get(channel);
    }
}
