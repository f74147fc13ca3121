/*
 * Works out the lyric HUD's size outside the render pass, using the same per-row height formulas
 * as MusicHudOverlay.renderHud. The three predicates decide which optional lyric rows exist, and
 * their results feed straight into the height methods. The title, artist and time rows are always
 * counted here. The outer sizes apply cfg.scale to the unscaled width and inner height.
 */
package me.brararo.zmusic.hud;

import me.brararo.zmusic.lyric.LyricLine;

import net.minecraft.class_327;

public final class HudLayoutHelper {
    private HudLayoutHelper() {
    }

    public static int getHudInnerHeight(
            class_327 tr,
            HudConfig cfg,
            boolean hasPrevious,
            boolean hasCurrent,
            boolean hasTranslated
    ) {
        // Each row is tr.field_2000 plus spacing, times its scale, cut to int and raised to a
        // floor: with tr.field_2000 = 9, titleScale 0.5 gives 5.5, then 5, then 10; mainLyricScale
        // 1.2 gives 13 × 1.2 = 15.6, then 15.
        int titleLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.titleScale));
        int artistLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.artistScale));
        int timeLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.timeScale));
        int prevLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.previousScale));
        int mainLineH = Math.max(12, (int) ((tr.field_2000 + 4) * cfg.mainLyricScale));
        int translatedLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.translatedScale));

        int h = cfg.padding * 2
                + titleLineH
                + artistLineH
                + timeLineH;

        if (hasPrevious) {
            h += prevLineH;
        }
        if (hasCurrent) {
            h += mainLineH;
        }
        if (hasTranslated) {
            h += translatedLineH;
        }

        return h;
    }

    public static int getScaledOuterWidth(HudConfig cfg) {
        // Rounded and kept at least 1, e.g. width 200 at scale 0.75 gives 150.
        return Math.max(1, Math.round(cfg.width * cfg.scale));
    }

    public static int getScaledOuterHeight(
            class_327 tr,
            HudConfig cfg,
            boolean hasPrevious,
            boolean hasCurrent,
            boolean hasTranslated
    ) {
        int inner = getHudInnerHeight(tr, cfg, hasPrevious, hasCurrent, hasTranslated);
        return Math.max(1, Math.round(inner * cfg.scale));
    }

    public static boolean hasPrevious(HudConfig cfg, LyricLine previous) {
        // A null or blank main line counts as absent, so it adds no height.
        return cfg.showPreviousLine && previous != null && previous.main != null && !previous.main.isBlank();
    }

    public static boolean hasCurrent(LyricLine current) {
        return current != null && current.main != null && !current.main.isBlank();
    }

    public static boolean hasTranslated(HudConfig cfg, LyricLine current) {
        return cfg.showTranslation && current != null && current.translated != null && !current.translated.isBlank();
    }
}
