/*
 * Decides when to wipe client music state across disconnects and server switches. On disconnect
 * and on join it marks ConnectionSwitchGuard and starts daemon threads that sleep, then run their
 * check back on the client thread. A join also sends a sync room action after 500 ms. The reset
 * runs only if, after the delay, the guard still reports awaiting a rejoin (disconnect case) or no
 * ZMusic packet is recent enough (join case).
 */
package me.brararo.zmusic.net;

import me.brararo.zmusic.sync.MusicSessionReset;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public final class ZMusicConnectionEvents {
    /**
     * This value is both the sleep of each guard thread and the maximum age of the last packet
     * that still counts as live.
     */
    private static final long CLEAR_DELAY_MS = 3500L;

    private ZMusicConnectionEvents() {
    }

    public static void init() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ConnectionSwitchGuard.markDisconnect();
            Thread checker = new Thread(() -> {
                try {
                    Thread.sleep(CLEAR_DELAY_MS);
                } catch (InterruptedException ignored) {
                }
                client.execute(() -> {
                    // When the guard no longer reports awaiting a rejoin, the reset is skipped, so
                    // a quick reconnect keeps its state.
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

            // JOIN 后稍等片刻请求同步，获取最新状态
            Thread syncRequester = new Thread(() -> {
                try {
                    Thread.sleep(500); // 给网络一点时间连接
                } catch (InterruptedException ignored) {
                }
                client.execute(() -> {
                    try {
                        // Send failures are ignored, so a join whose channel cannot send yet
                        // simply gets no sync request.
                        UiChannelSender.sendRoomAction("__sync__", "REQUEST_SYNC");
                    } catch (Exception ignored) {
                    }
                });
            }, "ZMusic-Sync-Requester");
            syncRequester.setDaemon(true);
            syncRequester.start();

            // 只有超时后仍没有收到新包，才认为是假重连，清除旧数据
            Thread checker = new Thread(() -> {
                try {
                    Thread.sleep(CLEAR_DELAY_MS);
                } catch (InterruptedException ignored) {
                }
                client.execute(() -> {
                    long lastPacketAt = ConnectionSwitchGuard.getLastZMusicPacketAt();
                    long now = System.currentTimeMillis();
                    // 如果在 JOIN 后超过 CLEAR_DELAY_MS 没收到 ZMusic 包，认为是假重连，清除旧音乐
                    if (lastPacketAt <= 0 || now - lastPacketAt > CLEAR_DELAY_MS) {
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
