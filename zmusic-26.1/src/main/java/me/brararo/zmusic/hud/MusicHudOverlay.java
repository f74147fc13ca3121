/*
 * Draws a music HUD panel each frame with the current track's title, artist and elapsed/total
 * time, plus up to three lyric rows: the previous line, the current line with a playback-progress
 * highlight, and a translation. extractRenderState chooses the config, which is the editor's
 * preview while layout editing and otherwise the saved one. It shows placeholder text when no
 * track is known, and otherwise reads track metadata, an approximate playback position and the
 * lyric timeline, then passes plain strings and lyric lines to renderHud. renderHud sums the row
 * heights, fills the background and stacks the rows downward under a pose moved to the config
 * origin and scaled. Two static fields persist across frames and drive the slide-in animation when
 * the lyric line changes.
 */
package me.brararo.zmusic.hud;

import me.brararo.zmusic.lyric.LyricLine;
import me.brararo.zmusic.lyric.LyricTimeline;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.LyricState;
import me.brararo.zmusic.sync.MusicPlaybackBridge;
import me.brararo.zmusic.sync.TrackMetaState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

public final class MusicHudOverlay {
    /**
     * Vertical offset in HUD-local units added to the lyric rows only. It is set to 10 whenever
     * the lyric index changes and is then eased toward 0 on later frames, so a new line slides up
     * into place.
     */
    private static float smoothOffsetY = 0.0f;
    /**
     * Lyric index seen on the last frame that had a track; comparing it with the new index each
     * frame detects a line change.
     */
    private static int lastIndex = -9999;

    private MusicHudOverlay() {}

    public static void extractRenderState(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        Font tr = mc.font;

        // While editing with a preview config, unsaved edits show live; if editing has no preview
        // config, the saved config is used.
        HudConfig cfg = (HudEditorState.isLayoutEditing() && HudEditorState.getPreviewConfig() != null)
                ? HudEditorState.getPreviewConfig()
                : HudConfigManager.get();

        // During layout editing the HUD is drawn even when showHud is off, so it can still be
        // positioned.
        if (!cfg.showHud && !HudEditorState.isLayoutEditing()) {
            return;
        }

        TrackMetaModel meta = TrackMetaState.getCurrent();

        // With no track, editing shows sample text in every row so the full layout is visible;
        // otherwise an idle card appears unless hideWhenIdle. Null lyric lines make the highlight
        // progress 0, so the current row stays in its base colour.
        if (meta == null) {
            if (HudEditorState.isLayoutEditing()) {
                renderHud(
                        ctx,
                        tr,
                        cfg,
                        "示例歌曲 - SampleCrew",
                        "示例艺人",
                        "01:23 / 03:45",
                        "这是上一句歌词示例",
                        "这是当前歌词示例",
                        "This is translated lyric",
                        0L,
                        null,
                        null
                );
            } else if (!cfg.hideWhenIdle) {
                renderHud(
                        ctx,
                        tr,
                        cfg,
                        "SampleCrew",
                        "暂无播放",
                        "--:-- / --:--",
                        "",
                        "当前没有歌曲在播放",
                        "",
                        0L,
                        null,
                        null
                );
            }
            // This return skips the offset update, so idle frames reuse whatever smoothOffsetY the
            // last track left.
            return;
        }

        long now = MusicPlaybackBridge.getApproxPositionMs();

        String title = safe(meta.title, "未知歌曲");
        String artist = safe(meta.artist, "未知歌手");
        String timeText = format(now) + " / " + format(meta.durationMs);

        LyricTimeline timeline = LyricState.getTimeline();

        // A negative index means no lyric line is active yet, so current stays null and the
        // current row is blank.
        int currentIndex = timeline.currentIndex(now);
        LyricLine current = currentIndex >= 0 ? timeline.current(now) : null;
        // The previous line is fetched only when showPreviousLine is set, and renderHud also
        // requires previousVisible. The next line is always fetched because its start time bounds
        // the highlight progress.
        LyricLine previous = cfg.showPreviousLine ? timeline.previous(now) : null;
        LyricLine next = timeline.next(now);

        String currentMain = current == null ? "" : safe(current.main, "");
        String currentTranslated = current == null ? "" : safe(current.translated, "");
        String prevMain = previous == null ? "" : safe(previous.main, "");

        // An index change pushes the lyric rows 10 units down, and the easing below brings them
        // back up.
        if (currentIndex != lastIndex) {
            smoothOffsetY = 10.0f;
            lastIndex = currentIndex;
        }

        // Uses HudRenderHelper.lerp toward 0 with factor 0.18 once per rendered frame and no delta
        // time, so the slide speed follows the frame rate. With smoothScroll off the offset is
        // cleared at once.
        smoothOffsetY = cfg.smoothScroll
                ? HudRenderHelper.lerp(smoothOffsetY, 0.0f, 0.18f)
                : 0.0f;

        renderHud(
                ctx,
                tr,
                cfg,
                title,
                artist,
                timeText,
                prevMain,
                currentMain,
                currentTranslated,
                now,
                current,
                next
        );
    }

    /**
     * Rows are laid out in the fixed order title, artist, time, previous, current, translation,
     * and a hidden or blank row takes no space. All coordinates here are HUD-local, because the
     * pose is moved to (cfg.x, cfg.y) and scaled by cfg.scale.
     */
    private static void renderHud(
            GuiGraphicsExtractor ctx,
            Font tr,
            HudConfig cfg,
            String title,
            String artist,
            String timeText,
            String prevMain,
            String currentMain,
            String currentTranslated,
            long now,
            LyricLine current,
            LyricLine next
    ) {
        int x = cfg.x;
        int y = cfg.y;
        // The width is floored at 120 and the inner width at 40. For example, width 100 with
        // padding 10 gives w 120 and inner 100; padding 50 gives 120 - 100 = 20, raised to 40, so
        // text can then overrun the box.
        int w = Math.max(120, cfg.width);
        int padding = Math.max(0, cfg.padding);
        int innerWidth = Math.max(40, w - padding * 2);

        boolean showTitle = cfg.titleVisible && !title.isBlank();
        boolean showArtist = cfg.artistVisible && !artist.isBlank();
        boolean showTime = cfg.timeVisible && !timeText.isBlank();
        boolean hasPrev = cfg.previousVisible && !prevMain.isBlank();
        boolean hasCurrent = !currentMain.isBlank();
        boolean hasTranslated = cfg.translatedVisible && cfg.showTranslation && !currentTranslated.isBlank();

        // Each row height is the font line height plus 2 (plus 4 for the main lyric) times that
        // row's scale, truncated, with a minimum of 10 (12 for the main lyric). For example,
        // lineHeight 9 at scale 1.5 gives 11 * 1.5 = 16.5, which becomes 16.
        int titleLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.titleScale));
        int artistLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.artistScale));
        int timeLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.timeScale));
        int prevLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.previousScale));
        int mainLineH = Math.max(12, (int) ((tr.lineHeight + 4) * cfg.mainLyricScale));
        int translatedLineH = Math.max(10, (int) ((tr.lineHeight + 2) * cfg.translatedScale));

        int h = padding * 2;
        if (showTitle) h += titleLineH;
        if (showArtist) h += artistLineH;
        if (showTime) h += timeLineH;
        if (hasPrev) h += prevLineH;
        if (hasCurrent) h += mainLineH;
        if (hasTranslated) h += translatedLineH;

        // h starts at 2 * padding and padding is never negative, so this returns only when padding
        // is 0 and no row is visible. It returns before the push at 166, so the stack stays
        // balanced.
        if (h <= 0) {
            return;
        }

        Matrix3x2fStack matrices = ctx.pose();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(cfg.scale, cfg.scale);

        // The box height ignores smoothOffsetY, so for a few frames after a line change the lyric
        // rows can extend up to 10 units past the bottom edge.
        ctx.fill(0, 0, w, h, cfg.backgroundArgb());

        // The editor border is four 1-unit strips along the inside edges, with a hint drawn near
        // the bottom-left corner.
        if (HudEditorState.isLayoutEditing()) {
            int borderColor = HudEditorState.isDragging()
                    ? cfg.editorDraggingBorderColor
                    : cfg.editorBorderColor;

            ctx.fill(0, 0, w, 1, borderColor);
            ctx.fill(0, h - 1, w, h, borderColor);
            ctx.fill(0, 0, 1, h, borderColor);
            ctx.fill(w - 1, 0, w, h, borderColor);

            ctx.text(tr, "拖动调整歌词浮窗", 6, h - tr.lineHeight - 4, cfg.editorHintColor, false);
        }

        int tx = padding;
        int ty = padding;

        // Strings are cut to innerWidth at font scale 1 and then drawn at the row scale, so at
        // scale 1.5 a row can reach 1.5 times innerWidth.
        if (showTitle) {
            drawScaledAlignedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(title, innerWidth),
                    tx,
                    ty,
                    innerWidth,
                    cfg.titleScale,
                    cfg.titleColor,
                    cfg.titleAlign,
                    cfg.titleShadow
            );
            ty += titleLineH;
        }

        if (showArtist) {
            drawScaledAlignedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(artist, innerWidth),
                    tx,
                    ty,
                    innerWidth,
                    cfg.artistScale,
                    cfg.artistColor,
                    cfg.titleAlign,
                    cfg.titleShadow
            );
            ty += artistLineH;
        }

        if (showTime) {
            drawScaledAlignedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(timeText, innerWidth),
                    tx,
                    ty,
                    innerWidth,
                    cfg.timeScale,
                    cfg.timeColor,
                    cfg.titleAlign,
                    cfg.titleShadow
            );
            ty += timeLineH;
        }

        // Only the lyric rows get the slide offset; the title, artist and time rows stay fixed.
        int lyricBaseY = ty + (int) smoothOffsetY;

        if (hasPrev) {
            drawScaledAlignedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(prevMain, innerWidth),
                    tx,
                    lyricBaseY,
                    innerWidth,
                    cfg.previousScale,
                    cfg.lyricPreviousColor,
                    cfg.lyricAlign,
                    cfg.lyricShadow
            );
            lyricBaseY += prevLineH;
        }

        if (hasCurrent) {
            float progress = computeHighlightProgress(now, current, next);

            // The HUD origin and scale are passed so the helper can turn the local text box into a
            // screen-space scissor rectangle.
            drawSmoothHighlightedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(currentMain, innerWidth),
                    tx,
                    lyricBaseY,
                    innerWidth,
                    cfg.mainLyricScale,
                    cfg.lyricMainColor,
                    cfg.lyricHighlightStart,
                    cfg.lyricHighlightEnd,
                    progress,
                    cfg.lyricAlign,
                    cfg.lyricShadow,
                    x,
                    y,
                    cfg.scale
            );
            lyricBaseY += mainLineH;
        }

        if (hasTranslated) {
            drawScaledAlignedText(
                    ctx,
                    tr,
                    tr.plainSubstrByWidth(currentTranslated, innerWidth),
                    tx,
                    lyricBaseY,
                    innerWidth,
                    cfg.translatedScale,
                    cfg.lyricTranslatedColor,
                    cfg.lyricAlign,
                    cfg.lyricShadow
            );
        }

        // This pop matches the push at 166.
        matrices.popMatrix();
    }

    /**
     * Returns the fraction of the time from the current line's start to the next line's start. For
     * example, current 10000, next 14000 and now 11000 gives 1000 / 4000 = 0.25. With no next
     * line, or a span of zero or less, the whole line counts as played.
     */
    private static float computeHighlightProgress(long now, LyricLine current, LyricLine next) {
        if (current == null) {
            return 0.0f;
        }
        if (next == null) {
            return 1.0f;
        }

        long span = next.timeMs - current.timeMs;
        if (span <= 0L) {
            return 1.0f;
        }

        return HudRenderHelper.clamp01((float) (now - current.timeMs) / span);
    }

    /**
     * Alignment uses the scaled text width, and dx is clamped at 0, so text wider than the area
     * anchors left.
     */
    private static void drawScaledAlignedText(
            GuiGraphicsExtractor ctx,
            Font tr,
            String text,
            int x,
            int y,
            int width,
            float scale,
            int color,
            HudAlign align,
            boolean shadow
    ) {
        if (text == null || text.isBlank()) {
            return;
        }

        int textWidth = Math.round(tr.width(text) * scale);
        // For example, width 200 and a text 80 wide at scale 1.5 (scaled 120) give CENTER dx 40
        // and RIGHT dx 80.
        int dx = switch (align) {
            case CENTER -> Math.max(0, (width - textWidth) / 2);
            case RIGHT -> Math.max(0, width - textWidth);
            default -> 0;
        };

        Matrix3x2fStack matrices = ctx.pose();
        matrices.pushMatrix();
        matrices.translate(x + dx, y);
        matrices.scale(scale, scale);
        ctx.text(tr, text, 0, 0, color, shadow);
        matrices.popMatrix();
    }

    /**
     * Colours one character at a time: the first split characters take a gradient colour by their
     * position across the whole string, and the rest take the base colour, so the highlight
     * advances a whole character at a time.
     */
    private static void drawGradientScaledAlignedText(
            GuiGraphicsExtractor ctx,
            Font tr,
            String text,
            int x,
            int y,
            int width,
            float scale,
            int baseColor,
            int highlightStart,
            int highlightEnd,
            float progress,
            HudAlign align,
            boolean shadow
    ) {
        if (text == null || text.isBlank()) {
            return;
        }

        int scaledWidth = Math.round(tr.width(text) * scale);
        int dx = switch (align) {
            case CENTER -> Math.max(0, (width - scaledWidth) / 2);
            case RIGHT -> Math.max(0, width - scaledWidth);
            default -> 0;
        };

        Matrix3x2fStack matrices = ctx.pose();
        matrices.pushMatrix();
        matrices.translate(x + dx, y);
        matrices.scale(scale, scale);

        // For example, 10 characters at progress 0.35 give (int) 3.5 = 3 highlighted characters;
        // the clamp keeps split inside 0..length.
        int split = Math.max(0, Math.min(text.length(), (int) (text.length() * progress)));
        int penX = 0;

        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            int color = i < split
                    ? HudRenderHelper.lerpColor(
                    highlightStart,
                    highlightEnd,
                    text.length() <= 1 ? 1.0f : (float) i / (text.length() - 1)
            )
                    : baseColor;

            ctx.text(tr, ch, penX, 0, color, shadow);
            penX += tr.width(ch);
        }

        matrices.popMatrix();
    }

    /**
     * Draws in two passes. First the whole line in the base colour, then the same line in gradient
     * colours through a scissor that covers only the played fraction of its width, which lets the
     * highlight edge stop partway through a character.
     */
    private static void drawSmoothHighlightedText(
            GuiGraphicsExtractor ctx,
            Font tr,
            String text,
            int localX,
            int localY,
            int width,
            float textScale,
            int baseColor,
            int highlightStart,
            int highlightEnd,
            float progress,
            HudAlign align,
            boolean shadow,
            int hudOriginX,
            int hudOriginY,
            float hudScale
    ) {
        if (text == null || text.isBlank()) {
            return;
        }

        // Clamped here because the clip width below is derived directly from progress.
        progress = HudRenderHelper.clamp01(progress);

        int textPixelWidth = tr.width(text);
        int scaledWidth = Math.round(textPixelWidth * textScale);

        int dx = switch (align) {
            case CENTER -> Math.max(0, (width - scaledWidth) / 2);
            case RIGHT -> Math.max(0, width - scaledWidth);
            default -> 0;
        };

        int drawLocalX = localX + dx;
        int drawLocalY = localY;

        Matrix3x2fStack matrices = ctx.pose();

        // 先画整句底色（未进度部分）
        matrices.pushMatrix();
        matrices.translate(drawLocalX, drawLocalY);
        matrices.scale(textScale, textScale);
        ctx.text(tr, text, 0, 0, baseColor, shadow);
        matrices.popMatrix();

        // 再在这块文本区域里，用真实已播放进度的裁剪宽度画一遍高亮色
        int clipWidthLocal = Math.round(scaledWidth * progress);
        // At zero progress only the base pass is shown.
        if (clipWidthLocal <= 0) {
            return;
        }

        // Converts the local text box to screen units as origin + local * hudScale, using floor
        // and ceil to cover partial pixels. For example, origin 20, local x 8, scale 2 and clip 30
        // give x1 = 36 and x2 = 20 + 38 * 2 = 96. The height uses at least 10 local units.
        int scissorX1 = (int) Math.floor(hudOriginX + drawLocalX * hudScale);
        int scissorY1 = (int) Math.floor(hudOriginY + drawLocalY * hudScale);
        int scissorX2 = (int) Math.ceil(hudOriginX + (drawLocalX + clipWidthLocal) * hudScale);
        int scissorY2 = (int) Math.ceil(hudOriginY + (drawLocalY + Math.max(10.0f, tr.lineHeight * textScale)) * hudScale);

        // A collapsed rectangle would clip everything, so the pass is skipped before the scissor
        // is enabled.
        if (scissorX2 <= scissorX1 || scissorY2 <= scissorY1) {
            return;
        }

        // The rectangle is already on the screen, so it is given with the HUD's pose reset, as the
        // scissor is mapped through the pose.
        matrices.pushMatrix();
        matrices.identity();
        ctx.enableScissor(scissorX1, scissorY1, scissorX2, scissorY2);
        // The identity pose is popped right away; the scissor stays active until disableScissor at
        // the end.
        matrices.popMatrix();

        matrices.pushMatrix();
        matrices.translate(drawLocalX, drawLocalY);
        matrices.scale(textScale, textScale);

        int penX = 0;
        int len = text.length();
        // The gradient spans the whole line, so each character's colour depends on its position in
        // the line, not on progress. A single character uses highlightEnd.
        for (int i = 0; i < len; i++) {
            String ch = text.substring(i, i + 1);
            int color = HudRenderHelper.lerpColor(
                    highlightStart,
                    highlightEnd,
                    len <= 1 ? 1.0f : (float) i / (len - 1)
            );

            ctx.text(tr, ch, penX, 0, color, shadow);
            penX += tr.width(ch);
        }

        matrices.popMatrix();
        // This pairs with enableScissor at 458; both earlier returns happen before it is enabled.
        ctx.disableScissor();
    }

    /**
     * Blank strings are replaced as well as null ones.
     */
    private static String safe(String s, String fallback) {
        return s == null || s.isBlank() ? fallback : s;
    }

    /**
     * Negative times show as 00:00 and minutes do not wrap into hours. For example, 83500 ms gives
     * 83 s, shown as "01:23"; 3725000 ms gives "62:05".
     */
    private static String format(long ms) {
        if (ms < 0L) ms = 0L;
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%02d:%02d", min, sec);
    }
}
