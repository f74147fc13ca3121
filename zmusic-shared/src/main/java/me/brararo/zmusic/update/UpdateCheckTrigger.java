/*
 * Runs at most one update check per process on a background daemon thread. After an eight-second
 * sleep it reads the installed mod version from Fabric, asks ModrinthUpdateChecker for the latest
 * release matching the loader and game version, and compares the two. Every outcome is printed to
 * standard output, and a newer release also pushes a warning toast into ToastState.
 */
package me.brararo.zmusic.update;

import me.brararo.zmusic.protocol.ToastModel;
import me.brararo.zmusic.sync.ToastState;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Starts a single background Modrinth update check after a short delay.
 */
public final class UpdateCheckTrigger {
    private static final String MODRINTH_SLUG = "zmusic";
    private static final String LOADER = "fabric";
    /** The running game's version, so each build asks for the versions made for its game. */
    private static final String GAME_VERSION = FabricLoader.getInstance().getModContainer("minecraft")
        .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(null);
    private static final String USER_AGENT = "SampleAuthor/ZMusic (Minecraft Fabric update checker; https://modrinth.com/mod/zmusic)";

    private static final String MOD_ID = "cmusic";
    /** Delay before the check runs. */
    private static final long STARTUP_DELAY_MS = 8_000L;

    /**
     * Written once under the class lock; volatile so the unlocked fast-path read sees a write made
     * by another thread.
     */
    private static volatile boolean started;

    private UpdateCheckTrigger() {}

    public static void scheduleOnce() {
        if (started) {
            return;
        }
        synchronized (UpdateCheckTrigger.class) {
            // Checked again inside the lock so two threads that both passed the first test still
            // start only one checker thread.
            if (started) {
                return;
            }
            started = true;
        }

        Thread t = new Thread(() -> {
            try {
                Thread.sleep(STARTUP_DELAY_MS);
            } catch (InterruptedException ignored) {
                // An interrupt during the delay abandons the check, and started stays true, so it
                // is never rescheduled.
                return;
            }

            String current = FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse(null);
            // Without an installed version there is nothing to compare, so the thread ends
            // silently before contacting Modrinth.
            if (current == null || current.isBlank()) {
                return;
            }

            ModrinthUpdateChecker.Result result = ModrinthUpdateChecker.check(MODRINTH_SLUG, LOADER, GAME_VERSION, USER_AGENT);
            if (!result.ok || result.latestVersion == null) {
                System.out.println("[点歌姬] 更新检查失败: " + result.error);
                return;
            }

            if (!ModrinthUpdateChecker.isNewer(result.latestVersion, current)) {
                System.out.println("[点歌姬] 当前版本 " + current + " 已是最新");
                return;
            }

            String line = "[点歌姬] 检测到新版本 " + result.latestVersion + "（当前 " + current + "），可前往 Modrinth 更新";
            System.out.println(line);

            ToastModel toast = new ToastModel();
            toast.level = ToastModel.LEVEL_WARN;
            toast.category = "zmusic:update";
            toast.message = "点歌姬有新版本 " + result.latestVersion;
            toast.subMessage = "当前 " + current + " → Modrinth 有更新";
            ToastState.push(toast);
        }, "ZMusic-UpdateCheck");
        // Daemon, so a pending sleep or network call never keeps the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
    }
}
