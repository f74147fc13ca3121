/*
 * Static volatile slot for the last direct-queue snapshot, with read helpers that fall back to
 * size 0, index 0 and MODE_NORMAL when nothing is held; session reset empties it through clear.
 */
package me.brararo.zmusic.sync;

import me.brararo.zmusic.protocol.DirectQueueSnapshotModel;

/**
 * Holds the most recently received {@link DirectQueueSnapshotModel}.
 */
public final class DirectQueueState {
    private static volatile DirectQueueSnapshotModel current;

    private DirectQueueState() {
    }

    public static void setCurrent(DirectQueueSnapshotModel model) {
        current = model;
    }

    public static DirectQueueSnapshotModel getCurrent() {
        return current;
    }

    public static int size() {
        // Reads the field once, so a concurrent clear between the null check and the items access
        // cannot lead to a null dereference.
        DirectQueueSnapshotModel m = current;
        return m == null || m.items == null ? 0 : m.items.size();
    }

    public static int currentIndex() {
        DirectQueueSnapshotModel m = current;
        return m == null ? 0 : m.currentIndex;
    }

    public static byte mode() {
        DirectQueueSnapshotModel m = current;
        return m == null ? DirectQueueSnapshotModel.MODE_NORMAL : m.mode;
    }

    public static void clear() {
        current = null;
    }
}
