/*
 * Holds the last room directory model in a volatile static field; session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.RoomDirectoryModel;

public final class RoomDirectoryState {
    @Getter
    @Setter
    private static volatile RoomDirectoryModel current;

    private RoomDirectoryState() {
    }

    public static void clear() {
        current = null;
    }
}
