/*
 * Reconciles server playback states with the local player. updateState drops stale states and
 * extrapolates a target position. It then takes one path: no audio stops the player and clears
 * track info; a new track starts at the target; a paused state pauses; a locally paused player
 * restarts; otherwise it seeks only past drift thresholds, rate-limited. Each path publishes the
 * state through applyStateOnly and records room and sequence via markApplied, which the next
 * staleness check reads.
 */
package me.brararo.zmusic.sync;

import java.util.Objects;

import me.brararo.zmusic.protocol.PlaybackStateModel;

public final class MusicSyncManager {
    private static final long SOFT_DRIFT_MS = 1200L;
    private static final long HARD_DRIFT_MS = 3500L;
    private static final long MIN_SEEK_INTERVAL_MS = 1500L;

    private static volatile String lastRoomId = null;
    /**
     * Starts at -1, so that the first state of any room passes the staleness check.
     */
    private static volatile long lastAppliedSeq = -1L;
    private static volatile long lastSeekAt = 0L;

    private MusicSyncManager() {
    }

    public static void updateState(PlaybackStateModel state) {
        if (state == null) return;

        if (isStale(state)) {
            return;
        }

        long now = System.currentTimeMillis();
        // For example, position 30000 with serverEpochMs 1500 ms ago gives 31500, or 30000 when
        // paused; an epoch in the future adds nothing.
        long targetMs = state.paused
                ? state.positionMs
                : state.positionMs + Math.max(0L, now - state.serverEpochMs);

        PlaybackStateModel previous = MusicSyncState.getCurrent();
        // Must run before applyStateOnly, which replaces the model behind this estimate;
        // afterwards drift would compare the new state with itself.
        long localApproxBeforeApply = estimateLocalPosition();
        boolean sameTrack = isSameTrack(previous, state);
        String remoteUrl = state.audioUrl;

        // A blank URL or songId 0 means nothing should play, so the player stops and the track
        // metadata and lyrics are cleared.
        if (remoteUrl == null || remoteUrl.isBlank() || state.songId == 0L) {
            applyStateOnly(state);
            MusicPlaybackBridge.stop();
            TrackMetaState.clear();
            LyricState.clear();
            markApplied(state);
            return;
        }

        if (!sameTrack) {
            applyStateOnly(state);
            MusicPlaybackBridge.play(remoteUrl, targetMs);
            if (state.paused) {
                MusicPlaybackBridge.pause();
            }
            markApplied(state);
            // Starting a track counts as a seek, so drift seeks are held off for the next 1500 ms.
            lastSeekAt = now;
            return;
        }

        if (state.paused) {
            applyStateOnly(state);
            if (!MusicPlaybackBridge.isPaused()) {
                MusicPlaybackBridge.pause();
            }
            markApplied(state);
            return;
        }

        // Remote is playing but the local player is paused, so playback restarts at the target.
        if (MusicPlaybackBridge.isPaused()) {
            applyStateOnly(state);
            MusicPlaybackBridge.play(remoteUrl, targetMs);
            markApplied(state);
            lastSeekAt = now;
            return;
        }

        // For example, a target of 40000 against a local 37000 gives 3000 of drift: under 3500, so
        // it seeks only if seq is new and at least 1500 ms have passed since the last seek.
        long drift = targetMs - localApproxBeforeApply;
        applyStateOnly(state);

        boolean allowSeek = now - lastSeekAt >= MIN_SEEK_INTERVAL_MS;
        // Large drift always seeks; smaller drift only seeks on a new sequence number.
        if (Math.abs(drift) >= HARD_DRIFT_MS && allowSeek) {
            MusicPlaybackBridge.seek(targetMs);
            lastSeekAt = now;
            markApplied(state);
        } else if (state.seq != lastAppliedSeq && Math.abs(drift) >= SOFT_DRIFT_MS && allowSeek) {
            MusicPlaybackBridge.seek(targetMs);
            lastSeekAt = now;
            markApplied(state);
        } else {
            markApplied(state);
        }
    }

    /**
     * A state is stale only if it is for the same normalized room and has a strictly lower seq; an
     * equal seq is re-applied, and a room change or the first state is never stale.
     */
    private static boolean isStale(PlaybackStateModel state) {
        if (state == null) return true;
        String roomId = normalizeRoomId(state.roomId);
        if (lastRoomId == null) return false;
        if (!Objects.equals(lastRoomId, roomId)) return false;
        return state.seq < lastAppliedSeq;
    }

    private static void markApplied(PlaybackStateModel state) {
        lastRoomId = normalizeRoomId(state.roomId);
        lastAppliedSeq = state.seq;
    }

    /**
     * Null becomes empty, and ids are trimmed and lowercased, so " Room1" matches "room1".
     */
    private static String normalizeRoomId(String roomId) {
        return roomId == null ? "" : roomId.trim().toLowerCase();
    }

    /**
     * A non-positive song id on either side counts as a different track.
     */
    private static boolean isSameTrack(PlaybackStateModel a, PlaybackStateModel b) {
        if (a == null || b == null) return false;
        if (a.songId <= 0L || b.songId <= 0L) return false;
        return a.songId == b.songId && Objects.equals(normalizeRoomId(a.roomId), normalizeRoomId(b.roomId));
    }

    /**
     * Publishes the state to both holders and to the bridge's position extrapolation.
     */
    private static void applyStateOnly(PlaybackStateModel state) {
        MusicSyncState.setCurrent(state);
        PlaybackStateState.setCurrent(state);
        MusicPlaybackBridge.accept(state);
    }

    /**
     * Uses the bridge's clamped extrapolation. When that is 0 or less (no model, at the very
     * start, or a durationMs of 0), it falls back to MusicSyncState's state without the duration
     * cap.
     */
    public static long estimateLocalPosition() {
        long local = MusicPlaybackBridge.getApproxPositionMs();
        if (local > 0) return local;

        PlaybackStateModel current = MusicSyncState.getCurrent();
        if (current == null) return 0L;
        if (current.paused) return current.positionMs;

        long now = System.currentTimeMillis();
        return current.positionMs + Math.max(0L, now - current.serverEpochMs);
    }

    public static void clear() {
        lastRoomId = null;
        lastAppliedSeq = -1L;
        lastSeekAt = 0L;
    }
}
