package me.brararo.zmusic.protocol;

/**
 * Plain holder; playlistId and extra may be null, page is 0-based.
 */
public final class PlaylistActionModel {
    public String action;
    public String platform;
    public String playlistId;
    public int page;
    public String extra;
    public int seq;
}
