/*
 * Holds the last playlist detail model in a volatile static field; session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.PlaylistDetailModel;

public final class PlaylistDetailState {
    @Setter
    @Getter
    private static volatile PlaylistDetailModel current;

    private PlaylistDetailState() {
    }

    public static void clear() {
        current = null;
    }
}
