/*
 * Tests lyric handling through a track frame and through the parser directly, covering the
 * timeline's lookup by time, tag formats, ordering and skipped lines.
 */
package me.brararo.zmusic.lyric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.LyricState;

import org.junit.jupiter.api.Test;

class LyricTest {
    @Test
    void trackMetaGivesATimelineOfLinesWithTheirTranslations() {
        Game.start();
        // An op-4 frame whose lyric and translation share the times 1 s and 3.5 s; the timeline
        // built from it is read back from LyricState.
        Game.receive(Frame.op(4).s("r").l(1).s("t").s("a").s(null).s("[00:01.00]一\n[00:03.50]二")
                .s("[00:01.00]one\n[00:03.50]two").l(9_000).bytes());
        LyricTimeline timeline = LyricState.getTimeline();
        assertNull(timeline.current(999));
        // At 3499 ms the 1000 ms line still shows; the next one starts exactly at 3500.
        assertEquals("一/one", show(timeline.current(3_499)));
        assertEquals("二/two", show(timeline.current(3_500)));
    }

    @Test
    void parserReadsTagsTimesAndOrder() {
        // [01:02.005] gives 62005 and [01:02.05] gives 62050, so e sorts before d; b appears twice
        // from its two tags, stripped, and \r\n and a lone \r both end a line.
        assertEquals("0:x/null 1000:b/null 5000:b/null 62000:c/null 62005:e/null 62050:d/null",
                lines(LyricParser.parse("[01:02]c\n[00:01][00:05] b \n[01:02.05]d\r\n[00:00]x\r[01:02.005]e", null)));
    }

    @Test
    void parserSkipsWhatIsNoLyric() {
        // A matches a by equal time, b has no translation at 2000, and X at 7000 matches no line.
        assertEquals("1000:a/A 2000:b/null", lines(LyricParser.parse("[ar:Someone]\n[offset:100]\nplain\n[00:01]a\n[00:02]b",
                "[ti:T]\n[00:01]A\n[00:07]X")));
        assertTrue(LyricParser.parse(null, "[00:01]A").getLines().isEmpty());
        assertTrue(LyricParser.parse(" \n", null).getLines().isEmpty());
        assertTrue(LyricParser.parse("[ar:x]\nno tags", null).getLines().isEmpty());
    }

    private static String show(LyricLine line) {
        return line.main + "/" + line.translated;
    }

    private static String lines(LyricTimeline timeline) {
        return timeline.getLines().stream().map(l -> l.timeMs + ":" + show(l)).collect(Collectors.joining(" "));
    }
}
