/*
 * Holds the last playlist directory model in a volatile static field; session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.PlaylistDirectoryModel;

public final class PlaylistDirectoryState {
    @Setter
    @Getter
    private static volatile PlaylistDirectoryModel current;

    private PlaylistDirectoryState() {
    }

    public static void clear() {
        current = null;
    }
}
