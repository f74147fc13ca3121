/*
 * Second volatile holder of the applied playback state, set together with MusicSyncState by
 * MusicSyncManager.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.PlaybackStateModel;

public final class PlaybackStateState {
    @Getter
    @Setter
    private static volatile PlaybackStateModel current;

    private PlaybackStateState() {
    }

    public static void clear() {
        current = null;
    }
}
