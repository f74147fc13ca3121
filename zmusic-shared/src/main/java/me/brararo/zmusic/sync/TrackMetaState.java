/*
 * Holds the current track metadata; sync clears it when nothing plays, and session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.TrackMetaModel;

public final class TrackMetaState {
    @Getter
    @Setter
    private static volatile TrackMetaModel current;

    private TrackMetaState() {
    }

    public static void clear() {
        current = null;
    }
}
