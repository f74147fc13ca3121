/*
 * Draws the now-playing lyric card each frame. It picks the editor preview config or the saved
 * one, reads track metadata, playback position and the lyric timeline, and hands plain strings
 * plus the current and next lines to renderHud. renderHud stacks the visible rows in a box scaled
 * about (cfg.x, cfg.y), and the current lyric gets a left-to-right gradient sweep drawn through a
 * scissor rectangle. Two static fields, written only in render, carry the slide-in of lyric rows
 * from frame to frame.
 */
package me.brararo.zmusic.hud;

import me.brararo.zmusic.lyric.LyricLine;
import me.brararo.zmusic.lyric.LyricTimeline;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.LyricState;
import me.brararo.zmusic.sync.MusicPlaybackBridge;
import me.brararo.zmusic.sync.TrackMetaState;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

public final class MusicHudOverlay {
    /**
     * Vertical offset in HUD units added to every lyric row; it is set to 10 on a line change and
     * then eased back toward 0.
     */
    private static float smoothOffsetY = 0f;
    /**
     * Line index seen on the previous frame; it starts far below -1 so the first frame with a
     * track counts as a change.
     */
    private static int lastIndex = -9999;

    private MusicHudOverlay() {
    }

    public static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player or while mc.field_1690.field_1842 is set.
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;

        class_327 tr = mc.field_1772;

        // The preview config wins only while layout editing and only if one exists; otherwise the
        // editor also uses HudConfigManager's config.
        HudConfig cfg = HudEditorState.isLayoutEditing() && HudEditorState.getPreviewConfig() != null
                ? HudEditorState.getPreviewConfig()
                : HudConfigManager.get();

        // Layout editing overrides showHud, so the box can be positioned even when the HUD is
        // switched off.
        if (!cfg.showHud && !HudEditorState.isLayoutEditing()) return;

        TrackMetaModel meta = TrackMetaState.getCurrent();

        // With no track, editing shows sample text in every row, and otherwise an idle card
        // appears unless hideWhenIdle is set. Both paths pass now 0 and null lines, so
        // computeHighlightProgress returns 0 and only the base lyric is drawn. Neither path
        // updates lastIndex or smoothOffsetY.
        if (meta == null) {
            if (HudEditorState.isLayoutEditing()) {
                renderHud(
                        ctx, tr, cfg,
                        "示例歌曲 - DemoGroup",
                        "怕酱",
                        "01:23 / 03:45",
                        "这是上一句歌词示例",
                        "这是当前歌词示例",
                        "This is translated lyric",
                        0,
                        null,
                        null
                );
            } else if (!cfg.hideWhenIdle) {
                renderHud(
                        ctx, tr, cfg,
                        "DemoGroup",
                        "暂无播放",
                        "--:-- / --:--",
                        "",
                        "当前没有歌曲在播放",
                        "",
                        0,
                        null,
                        null
                );
            }
            return;
        }

        // One position sample feeds the clock text, the lyric lookup and the highlight progress,
        // so all three agree within a frame.
        long now = MusicPlaybackBridge.getApproxPositionMs();

        String title = safe(meta.title, "未知歌曲");
        String artist = safe(meta.artist, "未知歌手");
        // E.g. now 83,500 ms and durationMs 225,000 give "01:23 / 03:45".
        String timeText = format(now) + " / " + format(meta.durationMs);

        LyricTimeline timeline = LyricState.getTimeline();
        int currentIndex = timeline.currentIndex(now);

        // A negative index means no line is active yet. previous is fetched only when
        // showPreviousLine is on, and next is always fetched because it bounds the highlight
        // sweep.
        LyricLine current = currentIndex >= 0 ? timeline.current(now) : null;
        LyricLine previous = cfg.showPreviousLine ? timeline.previous(now) : null;
        LyricLine next = timeline.next(now);

        String currentMain = current == null ? "" : safe(current.main, "");
        String currentTranslated = current == null ? "" : safe(current.translated, "");
        String prevMain = previous == null ? "" : safe(previous.main, "");

        // 歌词切换时从下方偏移处滑入
        if (currentIndex != lastIndex) {
            smoothOffsetY = 10f;
            lastIndex = currentIndex;
        }

        // This runs once per render call, so how fast the offset reaches 0 depends on frame rate;
        // with smoothScroll off the offset is cleared at once.
        smoothOffsetY = cfg.smoothScroll ? HudRenderHelper.lerp(smoothOffsetY, 0f, 0.18f) : 0f;

        renderHud(
                ctx, tr, cfg,
                title, artist, timeText,
                prevMain, currentMain, currentTranslated,
                now, current, next
        );
    }

    /**
     * Height is summed row by row using the same flags and line heights that later advance ty and
     * lyricBaseY, so adding or reordering a row means changing both places.
     */
    private static void renderHud(
            class_332 ctx,
            class_327 tr,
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

        // Width is at least 120 and the text area at least 40: width 200 with padding 8 gives an
        // innerWidth of 184.
        int w = Math.max(120, cfg.width);
        int padding = Math.max(0, cfg.padding);
        int innerWidth = Math.max(40, w - padding * 2);

        // A row is shown only when its toggle is on and its text is non-blank, and hidden rows add
        // no height, so the rows below move up. The previous row needs previousVisible here and
        // also showPreviousLine in render, because prevMain is empty otherwise.
        boolean showTitle = cfg.titleVisible && !title.isBlank();
        boolean showArtist = cfg.artistVisible && !artist.isBlank();
        boolean showTime = cfg.timeVisible && !timeText.isBlank();
        boolean hasPrev = cfg.previousVisible && !prevMain.isBlank();
        boolean hasCurrent = !currentMain.isBlank();
        boolean hasTranslated = cfg.translatedVisible && cfg.showTranslation && !currentTranslated.isBlank();

        int titleLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.titleScale));
        int artistLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.artistScale));
        int timeLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.timeScale));

        int prevLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.previousScale));
        int mainLineH = Math.max(12, (int) ((tr.field_2000 + 4) * cfg.mainLyricScale));
        int translatedLineH = Math.max(10, (int) ((tr.field_2000 + 2) * cfg.translatedScale));

        int h = padding * 2;
        if (showTitle) h += titleLineH;
        if (showArtist) h += artistLineH;
        if (showTime) h += timeLineH;
        if (hasPrev) h += prevLineH;
        if (hasCurrent) h += mainLineH;
        if (hasTranslated) h += translatedLineH;

        if (h <= 0) return;

        // Translate, then scale: everything below is drawn in unscaled HUD units from (0, 0) to
        // (w, h) and lands on screen at (cfg.x, cfg.y) with size w × cfg.scale by h × cfg.scale.
        // This push is matched by the pop at the end.
        Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(cfg.scale, cfg.scale);

        // 背景
        ctx.method_25294(0, 0, w, h, cfg.backgroundArgb());

        if (HudEditorState.isLayoutEditing()) {
            int borderColor = HudEditorState.isDragging()
                    ? cfg.editorDraggingBorderColor
                    : cfg.editorBorderColor;

            ctx.method_25294(0, 0, w, 1, borderColor);
            // method_25294 takes two corners, so these four calls draw one-unit-wide edges along
            // the top, bottom, left and right.
            ctx.method_25294(0, h - 1, w, h, borderColor);
            ctx.method_25294(0, 0, 1, h, borderColor);
            ctx.method_25294(w - 1, 0, w, h, borderColor);

            // The hint sits inside the box, tr.field_2000 + 4 units above the bottom edge.
            ctx.method_51433(tr, "拖动调整歌词浮窗", 6, h - tr.field_2000 - 4, cfg.editorHintColor, false);
        }

        int tx = padding;
        int ty = padding;

        if (showTitle) {
            // Text is trimmed to innerWidth at font scale 1, before the row's own scale is
            // applied. The artist and time rows below reuse the title's alignment and shadow.
            drawScaledAlignedText(ctx, tr, tr.method_27523(title, innerWidth), tx, ty, innerWidth, cfg.titleScale, cfg.titleColor, cfg.titleAlign, cfg.titleShadow);
            ty += titleLineH;
        }
        if (showArtist) {
            drawScaledAlignedText(ctx, tr, tr.method_27523(artist, innerWidth), tx, ty, innerWidth, cfg.artistScale, cfg.artistColor, cfg.titleAlign, cfg.titleShadow);
            ty += artistLineH;
        }
        if (showTime) {
            drawScaledAlignedText(ctx, tr, tr.method_27523(timeText, innerWidth), tx, ty, innerWidth, cfg.timeScale, cfg.timeColor, cfg.titleAlign, cfg.titleShadow);
            ty += timeLineH;
        }

        // The offset moves only the lyric rows; the title, artist and time rows stay fixed.
        int lyricBaseY = ty + (int) smoothOffsetY;

        if (hasPrev) {
            drawScaledAlignedText(ctx, tr, tr.method_27523(prevMain, innerWidth), tx, lyricBaseY, innerWidth, cfg.previousScale, cfg.lyricPreviousColor, cfg.lyricAlign, cfg.lyricShadow);
            lyricBaseY += prevLineH;
        }

        if (hasCurrent) {
            // Fraction of the way from the current line's start to the next line's start.
            float progress = computeHighlightProgress(now, current, next);
            drawSmoothHighlightedText(
                    ctx,
                    tr,
                    tr.method_27523(currentMain, innerWidth),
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
                    x, y, cfg.scale
            );
            lyricBaseY += mainLineH;
        }

        if (hasTranslated) {
            drawScaledAlignedText(ctx, tr, tr.method_27523(currentTranslated, innerWidth), tx, lyricBaseY, innerWidth, cfg.translatedScale, cfg.lyricTranslatedColor, cfg.lyricAlign, cfg.lyricShadow);
        }

        matrices.popMatrix();
    }

    /**
     * E.g. current at 10,000 ms, next at 14,000 ms and now 11,000 ms give 1,000 / 4,000 = 0.25.
     * With no next line, or a next line that does not start later, the line is fully lit.
     */
    private static float computeHighlightProgress(long now, LyricLine current, LyricLine next) {
        if (current == null) return 0f;
        if (next == null) return 1f;

        long span = next.timeMs - current.timeMs;
        if (span <= 0) return 1f;

        return HudRenderHelper.clamp01((float) (now - current.timeMs) / span);
    }

    private static void drawScaledAlignedText(
            class_332 ctx,
            class_327 tr,
            String text,
            int x,
            int y,
            int width,
            float scale,
            int color,
            HudAlign align,
            boolean shadow
    ) {
        if (text == null || text.isBlank()) return;

        // The scaled text width sets the alignment offset, clamped at 0 so text wider than the row
        // starts at its left edge: a width of 184 and a text width of 100 give dx 42 when centred.
        int textWidth = Math.round(tr.method_1727(text) * scale);
        int dx;
        switch (align) {
            case CENTER -> dx = Math.max(0, (width - textWidth) / 2);
            case RIGHT -> dx = Math.max(0, width - textWidth);
            case LEFT -> dx = 0;
            default -> dx = 0;
        }

        Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        matrices.translate(x + dx, y);
        matrices.scale(scale, scale);
        ctx.method_51433(tr, text, 0, 0, color, shadow);
        matrices.popMatrix();
    }

    private static void drawGradientScaledAlignedText(
            class_332 ctx,
            class_327 tr,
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
        if (text == null || text.isBlank()) return;

        int scaledWidth = Math.round(tr.method_1727(text) * scale);
        int dx;
        switch (align) {
            case CENTER -> dx = Math.max(0, (width - scaledWidth) / 2);
            case RIGHT -> dx = Math.max(0, width - scaledWidth);
            case LEFT -> dx = 0;
            default -> dx = 0;
        }

        Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        matrices.translate(x + dx, y);
        matrices.scale(scale, scale);

        int split = Math.max(0, Math.min(text.length(), (int) (text.length() * progress)));
        int penX = 0;

        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            int color = i < split
                    ? HudRenderHelper.lerpColor(highlightStart, highlightEnd, text.length() <= 1 ? 1f : (float) i / (text.length() - 1))
                    : baseColor;

            ctx.method_51433(tr, ch, penX, 0, color, shadow);
            penX += tr.method_1727(ch);
        }

        matrices.popMatrix();
    }

    /**
     * 平滑歌词高亮：
     * 1. 先画缩放后的 base 文本
     * 2. 再用 scissor 裁剪 highlight 文本
     * 3. 裁剪宽度按 progress 实时变化，从左向右推进
     */
    private static void drawSmoothHighlightedText(
            class_332 ctx,
            class_327 tr,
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
        if (text == null || text.isBlank()) return;

        progress = HudRenderHelper.clamp01(progress);

        int textPixelWidth = tr.method_1727(text);
        int scaledWidth = Math.round(textPixelWidth * textScale);

        int dx;
        switch (align) {
            case CENTER -> dx = Math.max(0, (width - scaledWidth) / 2);
            case RIGHT -> dx = Math.max(0, width - scaledWidth);
            case LEFT -> dx = 0;
            default -> dx = 0;
        }

        // 底层 base 文本画在 HUD 内部坐标系
        int drawLocalX = localX + dx;
        int drawLocalY = localY;

        // 1) 底层 base：跟随 HUD scale
        Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        matrices.translate(drawLocalX, drawLocalY);
        matrices.scale(textScale, textScale);
        ctx.method_51433(tr, text, 0, 0, baseColor, shadow);
        matrices.popMatrix();

        // 2) 顶层 highlight：只在 highlight 区域做 scissor
        int clipWidthLocal = Math.round(scaledWidth * progress);
        if (clipWidthLocal <= 0) return;

        // Maps the lit part from HUD units to screen units as origin + local × hudScale, flooring
        // the start and ceiling the end so partly covered pixels are kept. Origin x 10, local x 8
        // and scale 1.5 give 22, and the end 8 + 30 = 38 gives 67.
        int scissorX1 = (int) Math.floor(hudOriginX + drawLocalX * hudScale);
        int scissorY1 = (int) Math.floor(hudOriginY + drawLocalY * hudScale);
        int scissorX2 = (int) Math.ceil(hudOriginX + (drawLocalX + clipWidthLocal) * hudScale);
        // The clip is at least 10 units tall, and taller when tr.field_2000 × textScale is larger.
        int scissorY2 = (int) Math.ceil(hudOriginY + (drawLocalY + Math.max(10f, tr.field_2000 * textScale)) * hudScale);

        // Returning here, before the scissor is enabled, leaves nothing to disable.
        if (scissorX2 <= scissorX1 || scissorY2 <= scissorY1) return;

        // Scissor stays on only for the highlight pass and is turned off after the matrix pop. The
        // rectangle is already on the screen, so it is given with the HUD's pose reset, as the
        // scissor is mapped through the pose.
        matrices.pushMatrix();
        matrices.identity();
        ctx.method_44379(scissorX1, scissorY1, scissorX2, scissorY2);
        matrices.popMatrix();

        matrices.pushMatrix();
        matrices.translate(drawLocalX, drawLocalY);
        matrices.scale(textScale, textScale);

        int penX = 0;
        int len = text.length();

        // Every character is redrawn in a gradient by its index over the whole string, and the
        // scissor hides the unlit part; with 5 characters, index 2 gets 2 / 4 = 0.5 of the way to
        // highlightEnd. penX advances by each character's measured width, so the glyphs line up
        // with the base pass.
        for (int i = 0; i < len; i++) {
            String ch = text.substring(i, i + 1);
            int color = HudRenderHelper.lerpColor(
                    highlightStart,
                    highlightEnd,
                    len <= 1 ? 1f : (float) i / (len - 1)
            );
            ctx.method_51433(tr, ch, penX, 0, color, shadow);
            penX += tr.method_1727(ch);
        }

        matrices.popMatrix();
        ctx.method_44380();
    }

    private static String safe(String s, String fallback) {
        return s == null || s.isBlank() ? fallback : s;
    }

    /**
     * Negative times show as 00:00, and minutes do not wrap into hours: 3,725,000 ms gives
     * "62:05".
     */
    private static String format(long ms) {
        if (ms < 0) ms = 0;
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%02d:%02d", min, sec);
    }
}
