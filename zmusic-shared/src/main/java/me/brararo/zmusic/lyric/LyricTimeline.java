/*
 * Holds an unmodifiable list of lyric lines and finds the line active at a playback time by binary
 * search. previous and next return the neighbours of that index. A null list gives an empty
 * timeline.
 */
package me.brararo.zmusic.lyric;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

public final class LyricTimeline {
    @Getter
    private final List<LyricLine> lines;

    public LyricTimeline(List<LyricLine> lines) {
        // List.copyOf makes an unmodifiable copy and throws NullPointerException on null elements.
        this.lines = lines == null ? List.of() : List.copyOf(lines);
    }

    public int currentIndex(long timeMs) {
        if (lines.isEmpty()) {
            return -1;
        }
        // Finds the last index whose timeMs ≤ the given time, which assumes lines are sorted by
        // time. Example: for times 0, 5000 and 9000, a query of 6000 gives 1 and a query of -1
        // gives -1.
        int l = 0;
        int r = lines.size() - 1;
        int ans = -1;
        while (l <= r) {
            int mid = (l + r) >>> 1;
            long t = lines.get(mid).timeMs;
            if (t <= timeMs) {
                ans = mid;
                l = mid + 1;
            } else {
                r = mid - 1;
            }
        }
        return ans;
    }

    public LyricLine current(long timeMs) {
        int idx = currentIndex(timeMs);
        return idx >= 0 ? lines.get(idx) : null;
    }

    public LyricLine previous(long timeMs) {
        int idx = currentIndex(timeMs);
        if (idx > 0) {
            return lines.get(idx - 1);
        }
        return null;
    }

    public LyricLine next(long timeMs) {
        int idx = currentIndex(timeMs);
        int next = idx + 1;
        if (next >= 0 && next < lines.size()) {
            return lines.get(next);
        }
        return null;
    }

    public static LyricTimeline empty() {
        return new LyricTimeline(Collections.emptyList());
    }
}
