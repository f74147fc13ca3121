package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a playlist; page is 0-based and songs is the whole playlist's count.
 */
public final class PlaylistDetailModel {
    public String id;
    public boolean global;
    public String name;
    public int songs;
    public int page;
    public int pageSize;
    /**
     * Final and created empty, so callers read it without a null check.
     */
    public final List<PlaylistSongItemModel> items = new ArrayList<PlaylistSongItemModel>();
}
