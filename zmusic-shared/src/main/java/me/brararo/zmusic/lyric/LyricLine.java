/*
 * Immutable lyric entry holding a start time in milliseconds plus main and translated text.
 */
package me.brararo.zmusic.lyric;

public final class LyricLine {
    public final long timeMs;
    public final String main;
    public final String translated;

    public LyricLine(long timeMs, String main, String translated) {
        this.timeMs = timeMs;
        this.main = main;
        this.translated = translated;
    }
}
