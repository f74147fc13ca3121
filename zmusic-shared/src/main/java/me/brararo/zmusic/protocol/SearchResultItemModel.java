/*
 * One search hit: numeric song id, title and artist.
 */
package me.brararo.zmusic.protocol;

public final class SearchResultItemModel {
    public long songId;
    public String title;
    public String artist;
}
