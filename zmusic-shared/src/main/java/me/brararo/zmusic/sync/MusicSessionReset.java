/*
 * Tears down the whole client music session: stops playback first, then clears every state holder
 * and the sync manager's room, sequence and seek tracking.
 */
package me.brararo.zmusic.sync;

public final class MusicSessionReset {
    private MusicSessionReset() {
    }

    public static void resetAll() {
        try {
            // Failures from the player are swallowed so the clearing below always runs.
            MusicPlaybackBridge.stop();
        } catch (Throwable ignored) {
        }

        RoomSnapshotState.clear();
        RoomDirectoryState.clear();
        TrackMetaState.clear();
        LyricState.clear();
        MusicSyncState.clear();
        PlaybackStateState.setCurrent(null);
        SearchResultState.setCurrent(null);
        PlaylistDirectoryState.setCurrent(null);
        PlaylistDetailState.setCurrent(null);

        // Resets sequence tracking, so that the next state from any room is not treated as stale.
        MusicSyncManager.clear();
        PlaybackStateState.clear();
        ToastState.clear();
        DirectQueueState.clear();
    }
}
