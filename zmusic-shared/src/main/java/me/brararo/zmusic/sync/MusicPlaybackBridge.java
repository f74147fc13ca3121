/*
 * Routes playback commands to the player returned by ZMusic.getPlayer(); each call does nothing,
 * or returns null or false, when there is no player. It also keeps the last accepted server
 * playback state so that it can extrapolate the current position without asking the player.
 */
package me.brararo.zmusic.sync;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.player.MusicPlayer;
import me.brararo.zmusic.protocol.PlaybackStateModel;

public final class MusicPlaybackBridge {
    private static volatile PlaybackStateModel current;

    private MusicPlaybackBridge() {
    }

    public static void accept(PlaybackStateModel model) {
        current = model;
    }

    public static String getCurrentUrl() {
        MusicPlayer player = ZMusic.getPlayer();
        return player == null ? null : player.getRequestedUrl();
    }

    public static String getResolvedUrl() {
        MusicPlayer player = ZMusic.getPlayer();
        return player == null ? null : player.getResolvedUrl();
    }

    public static boolean isPaused() {
        MusicPlayer player = ZMusic.getPlayer();
        return player != null && player.isPausedLike();
    }

    public static boolean isPlaying() {
        MusicPlayer player = ZMusic.getPlayer();
        return player != null && player.isPlay();
    }

    /**
     * A paused state returns its stored position; otherwise the wall time since serverEpochMs is
     * added. For example, position 10000 with the epoch 2000 ms ago gives 12000, capped at
     * durationMs. A durationMs of 0 forces the result to 0.
     */
    public static long getApproxPositionMs() {
        PlaybackStateModel model = current;
        if (model == null) return 0L;
        if (model.paused) return clamp(model.positionMs, 0L, model.durationMs);
        long now = System.currentTimeMillis();
        long value = model.positionMs + Math.max(0L, now - model.serverEpochMs);
        return clamp(value, 0L, model.durationMs);
    }

    public static void play(String url) {
        MusicPlayer player = ZMusic.getPlayer();
        if (player == null || url == null || url.isBlank()) return;
        player.setMusic(url);
    }

    public static void play(String url, long startMs) {
        MusicPlayer player = ZMusic.getPlayer();
        if (player == null || url == null || url.isBlank()) return;
        // Negative start times become 0 before narrowing to int milliseconds.
        player.setMusic(url, (int) Math.max(0L, startMs));
    }

    public static void stop() {
        MusicPlayer player = ZMusic.getPlayer();
        if (player == null) return;
        player.closePlayer();
    }

    public static void seek(long ms) {
        MusicPlayer player = ZMusic.getPlayer();
        if (player == null) return;
        player.set((int) Math.max(0L, ms));
    }

    public static void pause() {
        MusicPlayer player = ZMusic.getPlayer();
        if (player == null) return;
        player.closePlayer();
    }

    private static long clamp(long v, long min, long max) {
        return Math.max(min, Math.min(max, v));
    }
}
