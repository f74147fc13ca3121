/*
 * Works out the HUD's pixel size from the font line height, the per-section text scales and the
 * global scale, and decides which optional lyric rows are counted. The three has* checks supply
 * the booleans that the height methods take, so editor and renderer size the box the same way.
 */
package me.brararo.zmusic.hud;

import me.brararo.zmusic.lyric.LyricLine;

import net.minecraft.client.gui.Font;

public final class HudLayoutHelper {
    private HudLayoutHelper() {
    }

    public static int getHudInnerHeight(Font tr, HudConfig cfg, boolean hasPrevious, boolean hasCurrent, boolean hasTranslated) {
        // Each row is (font line height + 2) times its scale, truncated, with a floor of 10; with
        // line height 9 and translatedScale 0.85, 11 * 0.85 = 9.35 gives 9, raised to 10.
        int titleLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.titleScale));
        int artistLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.artistScale));
        int timeLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.timeScale));
        int prevLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.previousScale));
        // The main lyric row gets 4 extra pixels and a floor of 12; with line height 9 and scale
        // 1.15, 13 * 1.15 = 14.95 truncates to 14.
        int mainLineH = Math.max(12, (int) ((tr.lineHeight + 4) * cfg.mainLyricScale));
        int translatedLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.translatedScale));

        // Title, artist and time rows are always counted, whatever their visibility flags. With
        // defaults and line height 9 this is 16 + 11 + 11 + 11 = 49, and all three optional rows
        // bring it to 49 + 10 + 14 + 10 = 83.
        int h = cfg.padding * 2 + titleLineH + artistLineH + timeLineH;
        if (hasPrevious) h += prevLineH;
        if (hasCurrent) h += mainLineH;
        if (hasTranslated) h += translatedLineH;
        return h;
    }

    public static int getScaledOuterWidth(HudConfig cfg) {
        // The result is at least 1, so a zero or negative scale still yields a 1-pixel box.
        return Math.max(1, Math.round(cfg.width * cfg.scale));
    }

    public static int getScaledOuterHeight(Font tr, HudConfig cfg, boolean hasPrevious, boolean hasCurrent, boolean hasTranslated) {
        int inner = getHudInnerHeight(tr, cfg, hasPrevious, hasCurrent, hasTranslated);
        return Math.max(1, Math.round(inner * cfg.scale));
    }

    public static boolean hasPrevious(HudConfig cfg, LyricLine previous) {
        // Whitespace-only text counts as absent. The gate here is showPreviousLine, not
        // previousVisible.
        return cfg.showPreviousLine && previous != null && previous.main != null && !previous.main.isBlank();
    }

    public static boolean hasCurrent(LyricLine current) {
        return current != null && current.main != null && !current.main.isBlank();
    }

    public static boolean hasTranslated(HudConfig cfg, LyricLine current) {
        return cfg.showTranslation && current != null && current.translated != null && !current.translated.isBlank();
    }
}
