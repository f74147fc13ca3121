/*
 * Holds the current lyric timeline in a volatile static field; both a null argument and clear
 * store LyricTimeline.empty() rather than null.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;

import me.brararo.zmusic.lyric.LyricTimeline;

public final class LyricState {
    @Getter
    private static volatile LyricTimeline timeline = LyricTimeline.empty();

    private LyricState() {
    }

    public static void setTimeline(LyricTimeline newTimeline) {
        timeline = newTimeline == null ? LyricTimeline.empty() : newTimeline;
    }

    public static void clear() {
        timeline = LyricTimeline.empty();
    }
}
