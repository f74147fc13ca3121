/*
 * One playlist song: position index, id, name, singer and time.
 */
package me.brararo.zmusic.protocol;

public final class PlaylistSongItemModel {
    public int index;
    public String id;
    public String name;
    public String singer;
    public long time;
}
