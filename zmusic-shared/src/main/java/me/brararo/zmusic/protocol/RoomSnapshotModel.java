/*
 * Snapshot of one room: its identity, host, lock flag, member names and song queue. Both lists are
 * final and start empty, so callers fill them in place rather than replacing them.
 */
package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

public final class RoomSnapshotModel {
    public String roomId;
    public String roomName;
    public String hostName;
    public boolean locked;
    public final List<String> members = new ArrayList<String>();
    public final List<QueueItemModel> queue = new ArrayList<QueueItemModel>();

    public static final class QueueItemModel {
        public long songId;
        public String title;
        public String artist;
        public long durationMs;
        public String requesterName;
    }
}
