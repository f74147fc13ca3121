/*
 * Playlist listing entry: id, name, song count and global flag.
 */
package me.brararo.zmusic.protocol;

public final class PlaylistSummaryItemModel {
    public String id;
    public String name;
    public int songs;
    public boolean global;
}
