/*
 * Holds the last room snapshot model in a volatile static field; session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.RoomSnapshotModel;

public final class RoomSnapshotState {
    @Getter
    @Setter
    private static volatile RoomSnapshotModel current;

    private RoomSnapshotState() {
    }

    public static void clear() {
        current = null;
    }
}
