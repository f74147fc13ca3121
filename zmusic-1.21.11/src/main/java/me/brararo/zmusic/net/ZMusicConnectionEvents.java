/*
 * Ties client disconnect and join events to ConnectionSwitchGuard. Each event starts a daemon
 * thread that waits 3500 ms, then runs a check on the client thread that may call
 * MusicSessionReset.resetAll and clear the guard. After a disconnect, the reset happens only if
 * the guard still awaits a rejoin. After a join, it happens unless a ZMusic packet arrived within
 * the last 3500 ms.
 */
package me.brararo.zmusic.net;

import me.brararo.zmusic.sync.MusicSessionReset;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public final class ZMusicConnectionEvents {
    private ZMusicConnectionEvents() {}

    private static final long CLEAR_DELAY_MS = 3500L;

    public static void init() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ConnectionSwitchGuard.markDisconnect();

            Thread checker = new Thread(() -> {
                try {
                    // An interrupt only ends the wait early; the check below still runs.
                    Thread.sleep(CLEAR_DELAY_MS);
                } catch (InterruptedException ignored) {
                }

                // The check is posted through client.execute, so the guard and the reset are
                // touched on the client thread, like the packet handler.
                client.execute(() -> {
                    if (!ConnectionSwitchGuard.isAwaitingRejoin()) {
                        return;
                    }

                    MusicSessionReset.resetAll();
                    ConnectionSwitchGuard.clear();
                });
            }, "ZMusic-Disconnect-Guard");

            checker.setDaemon(true);
            checker.start();
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ConnectionSwitchGuard.markJoin();

            Thread checker = new Thread(() -> {
                try {
                    Thread.sleep(CLEAR_DELAY_MS);
                } catch (InterruptedException ignored) {
                }

                client.execute(() -> {
                    long lastPacketAt = ConnectionSwitchGuard.getLastZMusicPacketAt();
                    long now = System.currentTimeMillis();

                    // 超过时间窗口仍未收到 ZMusic 包，则清空会话状态。
                    if (lastPacketAt <= 0L || now - lastPacketAt > CLEAR_DELAY_MS) {
                        MusicSessionReset.resetAll();
                        ConnectionSwitchGuard.clear();
                    }
                });
            }, "ZMusic-Join-Guard");

            checker.setDaemon(true);
            checker.start();
        });
    }

}
