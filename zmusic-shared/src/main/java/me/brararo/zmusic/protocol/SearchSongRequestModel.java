/*
 * Search request naming the room, keyword, result limit and sequence number.
 */
package me.brararo.zmusic.protocol;

public final class SearchSongRequestModel {
    public String roomId;
    public String keyword;
    public int limit;
    public int seq;
}
