package me.brararo.zmusic.lyric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns LRC text into a {@link LyricTimeline}. Time tags are [mm:ss], [mm:ss.xx] (hundredths) or
 * [mm:ss.xxx] (milliseconds); a line may carry several of them. Metadata tags such as [ar:...] or
 * [offset:...] and lines without a valid time tag are skipped.
 */
public final class LyricParser {
    /** One leading [...] tag; group 1 is its content. */
    private static final Pattern TAG = Pattern.compile("^\\[([^\\[\\]]*)]");
    /** mm:ss with an optional fraction of 1 to 3 digits after '.' or ':'. */
    private static final Pattern TIME = Pattern.compile("^(\\d{1,5}):(\\d{1,2})(?:[.:](\\d{1,3}))?$");

    private LyricParser() {}

    /**
     * Null or blank lyric gives an empty timeline. Each line gets the lyricTr text with the same
     * time as its translation, or null. Never throws.
     */
    public static LyricTimeline parse(String lyric, String lyricTr) {
        if (lyric == null || lyric.isBlank()) {
            return LyricTimeline.empty();
        }
        try {
            List<Entry> main = parseEntries(lyric);
            if (main.isEmpty()) {
                return LyricTimeline.empty();
            }

            // 翻译按时间对应；同一时间出现多次时取第一条非空的
            Map<Long, String> translations = new HashMap<>();
            if (lyricTr != null && !lyricTr.isBlank()) {
                for (Entry e : parseEntries(lyricTr)) {
                    if (!e.text.isEmpty()) {
                        translations.putIfAbsent(e.timeMs, e.text);
                    }
                }
            }

            // List.sort is stable, so lines with the same time keep their order in the text.
            main.sort(Comparator.comparingLong(e -> e.timeMs));
            List<LyricLine> lines = new ArrayList<>(main.size());
            for (Entry e : main) {
                lines.add(new LyricLine(e.timeMs, e.text, translations.get(e.timeMs)));
            }
            return new LyricTimeline(lines);
        } catch (RuntimeException e) {
            return LyricTimeline.empty();
        }
    }

    /**
     * Every (time, text) pair in text order; a line with two time tags gives two pairs.
     */
    private static List<Entry> parseEntries(String text) {
        List<Entry> out = new ArrayList<>();
        for (String raw : text.split("\r\n|\r|\n")) {
            String rest = raw.strip();
            List<Long> times = new ArrayList<>(2);
            Matcher tag = TAG.matcher(rest);
            while (tag.find()) {
                long t = parseTime(tag.group(1).strip());
                // A tag that is not a time (metadata such as [ar:...]) ends the tag run.
                if (t < 0) {
                    break;
                }
                times.add(t);
                rest = rest.substring(tag.end());
                tag = TAG.matcher(rest);
            }
            if (times.isEmpty()) {
                continue;
            }
            String lineText = rest.strip();
            for (long t : times) {
                out.add(new Entry(t, lineText));
            }
        }
        return out;
    }

    /**
     * Milliseconds of "mm:ss", "mm:ss.x", "mm:ss.xx" or "mm:ss.xxx", or -1 if it is no time.
     * Example: "01:02.5" is 62500, "01:02.05" is 62050, "01:02.005" is 62005.
     */
    private static long parseTime(String s) {
        Matcher m = TIME.matcher(s);
        if (!m.matches()) {
            return -1;
        }
        long minutes = Long.parseLong(m.group(1));
        long seconds = Long.parseLong(m.group(2));
        long fraction = 0;
        String f = m.group(3);
        if (f != null) {
            fraction = Long.parseLong(f);
            // Scale to milliseconds by the digit count: tenths, hundredths or thousandths.
            if (f.length() == 1) {
                fraction *= 100;
            } else if (f.length() == 2) {
                fraction *= 10;
            }
        }
        return minutes * 60_000L + seconds * 1_000L + fraction;
    }

    private static final class Entry {
        final long timeMs;
        final String text;

        Entry(long timeMs, String text) {
            this.timeMs = timeMs;
            this.text = text;
        }
    }
}
