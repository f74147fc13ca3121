package me.brararo.zmusic.net;

import lombok.Getter;

/**
 * Static flags shared by network callbacks and delayed checker threads; volatile makes writes
 * visible across them. A value of -1 means unset.
 */
public final class ConnectionSwitchGuard {
    @Getter
    private static volatile long disconnectAt = -1L; // 记录断开连接的时间
    @Getter
    private static volatile boolean awaitingRejoin = false;
    @Getter
    private static volatile long lastZMusicPacketAt = -1L; // 记录最后一次收到 ZMusic 协议包的时间

    private ConnectionSwitchGuard() {}

    public static void markDisconnect() {
        disconnectAt = System.currentTimeMillis();
        awaitingRejoin = true;
    }

    public static void markJoin() {
        // disconnectAt is deliberately kept, so clear() is the only reset of all three fields.
        awaitingRejoin = false;
        // JOIN 后不立即清除 disconnectAt
    }

    // 由 ZMusicChannelReceiver 在收到 ZMusic 协议包后触发
    public static void markPacketReceived() {
        lastZMusicPacketAt = System.currentTimeMillis();
    }

    public static void clear() {
        disconnectAt = -1L;
        awaitingRejoin = false;
        lastZMusicPacketAt = -1L;
    }
}
