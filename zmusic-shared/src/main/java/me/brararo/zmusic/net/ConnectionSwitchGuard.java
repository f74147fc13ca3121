package me.brararo.zmusic.net;

import lombok.Getter;

import me.brararo.zmusic.ZMusic;

/**
 * Records disconnect/rejoin timestamps and extends the reload suppression
 * window in {@link ZMusic} around connection switches.
 * <p>
 * Static flags shared by network callbacks and delayed checker threads; volatile makes writes
 * visible across them. A value of -1 means unset.
 */
public final class ConnectionSwitchGuard {
    /**
     * Reload suppression window of 5000 ms, that is 5 seconds, opened by a disconnect or a join.
     */
    private static final long RELOAD_SUPPRESS_MS = 5000L;

    @Getter
    private static volatile long disconnectAt = -1L; // 记录断开连接的时间
    @Getter
    private static volatile boolean awaitingRejoin = false;
    @Getter
    private static volatile long lastZMusicPacketAt = -1L; // 记录最后一次收到 ZMusic 协议包的时间

    private ConnectionSwitchGuard() {
    }

    public static void markDisconnect() {
        long now = System.currentTimeMillis();
        disconnectAt = now;
        awaitingRejoin = true;
        // A disconnect restarts the window from now, replacing any later deadline.
        ZMusic.suppressReloadUntil = now + RELOAD_SUPPRESS_MS;
    }

    public static void markJoin() {
        // disconnectAt is deliberately kept, so clear() is the only reset of all three fields.
        awaitingRejoin = false;
        // JOIN 后不立即清除 disconnectAt
        // A join only extends the window; max keeps a later deadline that is already set.
        ZMusic.suppressReloadUntil = Math.max(ZMusic.suppressReloadUntil, System.currentTimeMillis() + RELOAD_SUPPRESS_MS);
    }

    // 由 ZMusicChannelReceiver 在收到 ZMusic 协议包后触发
    public static void markPacketReceived() {
        lastZMusicPacketAt = System.currentTimeMillis();
    }

    /**
     * Restores the initial sentinels: -1 means no timestamp recorded, and 0 lifts suppression at
     * once.
     */
    public static void clear() {
        disconnectAt = -1L;
        awaitingRejoin = false;
        lastZMusicPacketAt = -1L;
        ZMusic.suppressReloadUntil = 0L;
    }
}
