/*
 * One room listing entry: name, host, member count, lock flag and current song title.
 */
package me.brararo.zmusic.protocol;

public final class RoomDirectoryItemModel {
    public String roomId;
    public String roomName;
    public String hostName;
    public int memberCount;
    public boolean locked;
    public String currentSongTitle;
}
