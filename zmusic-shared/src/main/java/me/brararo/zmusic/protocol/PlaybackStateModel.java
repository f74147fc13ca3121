package me.brararo.zmusic.protocol;

/**
 * One instance is shared by MusicSyncState, PlaybackStateState and the bridge; songId 0 means
 * nothing plays, and serverEpochMs is the server's wall clock when positionMs was taken.
 */
public final class PlaybackStateModel {
    public String roomId;
    public long songId;
    public String audioUrl;
    public boolean paused;
    public long positionMs;
    public long durationMs;
    public long serverEpochMs;
    public long seq;
}
