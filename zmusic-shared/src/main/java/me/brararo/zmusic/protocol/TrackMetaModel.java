/*
 * Metadata for a room's current song: title, artist, cover link, lyric texts and duration in
 * milliseconds.
 */
package me.brararo.zmusic.protocol;

public final class TrackMetaModel {
    public String roomId;
    public long songId;
    public String title;
    public String artist;
    public String coverUrl;
    public String lyric;
    public String lyricTr;
    public long durationMs;
}
