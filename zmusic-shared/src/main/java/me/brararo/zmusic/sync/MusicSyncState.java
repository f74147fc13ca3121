/*
 * Holds the latest applied playback state; MusicSyncManager uses it for track comparison and
 * position fallback.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.PlaybackStateModel;

public final class MusicSyncState {
    @Getter
    @Setter
    private static volatile PlaybackStateModel current;

    private MusicSyncState() {
    }

    public static void clear() {
        current = null;
    }
}
