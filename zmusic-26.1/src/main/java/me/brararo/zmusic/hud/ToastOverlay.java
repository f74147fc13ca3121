/*
 * Draws a stack of notifications at the top right from a fresh ToastState snapshot each frame.
 * Each entry is a fixed-width card with a left strip coloured by level, a one-line message and an
 * optional second line, and all colours fade with the entry's remaining time. renderToast returns
 * its card height so the loop can place the next card below it with a gap.
 */
package me.brararo.zmusic.hud;

import java.util.List;

import me.brararo.zmusic.protocol.ToastModel;
import me.brararo.zmusic.sync.ToastState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ToastOverlay {
    /**
     * Layout constants are in GUI-scaled units.
     */
    private static final int TOAST_WIDTH = 220;
    private static final int TOAST_PADDING_X = 8;
    private static final int TOAST_PADDING_Y = 6;
    private static final int TOAST_GAP = 4;
    private static final int MARGIN_RIGHT = 8;
    private static final int MARGIN_TOP = 8;

    /**
     * The fade runs over the last 500 ms of an entry's life.
     */
    private static final long FADE_OUT_MS = 500L;

    private ToastOverlay() {}

    public static void extractRenderState(GuiGraphicsExtractor ctx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }

        List<ToastState.Entry> entries = ToastState.snapshot();
        if (entries.isEmpty()) {
            return;
        }

        Font font = mc.font;
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int y = MARGIN_TOP;

        for (ToastState.Entry entry : entries) {
            int h = renderToast(ctx, font, screenWidth, y, entry);
            y += h + TOAST_GAP;
        }
    }

    private static int renderToast(
            GuiGraphicsExtractor ctx,
            Font font,
            int screenWidth,
            int y,
            ToastState.Entry entry
    ) {
        // 220 - 2 * 8 = 204 units are available for text.
        int contentWidth = TOAST_WIDTH - TOAST_PADDING_X * 2;

        String message = entry.message == null
                ? ""
                : trimToWidth(font, entry.message, contentWidth);

        boolean hasSub = entry.subMessage != null && !entry.subMessage.isBlank();
        String subMessage = hasSub
                ? trimToWidth(font, entry.subMessage, contentWidth)
                : "";

        int lineH = font.lineHeight;
        // For example, with lineHeight 9 a card is 12 + 9 = 21 tall, or 21 + 11 = 32 with a second
        // line.
        int height = TOAST_PADDING_Y * 2 + lineH + (hasSub ? lineH + 2 : 0);
        // Cards are anchored to the right edge, so x depends only on the screen width.
        int x = screenWidth - TOAST_WIDTH - MARGIN_RIGHT;

        float alpha = computeAlpha(entry);

        int bgArgb = applyAlpha(0xE61A1D24, alpha);
        int borderArgb = applyAlpha(levelColor(entry.level), alpha);
        int titleArgb = applyAlpha(0xFFFFFFFF, alpha);
        int subArgb = applyAlpha(0xFFB8C3CC, alpha);

        ctx.fill(x, y, x + TOAST_WIDTH, y + height, bgArgb);
        ctx.fill(x, y, x + 4, y + height, borderArgb);

        ctx.text(font, message, x + TOAST_PADDING_X, y + TOAST_PADDING_Y, titleArgb, true);

        if (hasSub) {
            ctx.text(
                    font,
                    subMessage,
                    x + TOAST_PADDING_X,
                    y + TOAST_PADDING_Y + lineH + 2,
                    subArgb,
                    false
            );
        }

        return height;
    }

    /**
     * For example, 250 ms remaining gives 250 / 500 = 0.5 opacity; 500 ms or more gives full
     * opacity.
     */
    private static float computeAlpha(ToastState.Entry entry) {
        long remaining = entry.remainingMs();

        if (remaining <= 0L) {
            return 0.0f;
        }

        if (remaining >= FADE_OUT_MS) {
            return 1.0f;
        }

        return Math.max(0.0f, Math.min(1.0f, remaining / (float) FADE_OUT_MS));
    }

    /**
     * Scales only the alpha byte and keeps RGB. For example, 0xE6 (230) at 0.5 becomes 115.
     */
    private static int applyAlpha(int argb, float alpha) {
        int a = (argb >>> 24) & 0xFF;
        int scaled = Math.max(0, Math.min(255, Math.round(a * alpha)));
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Any level other than warn or error, including unknown values, gets the default colour.
     */
    private static int levelColor(byte level) {
        return switch (level) {
            case ToastModel.LEVEL_WARN -> 0xFFFFD166;
            case ToastModel.LEVEL_ERROR -> 0xFFFF5C5C;
            default -> 0xFF0BF45D;
        };
    }

    /**
     * Longer strings are cut so that the cut text plus an ellipsis fits maxWidth. The cut width is
     * floored at 10, so very small maxWidth values can still overflow.
     */
    private static String trimToWidth(Font font, String s, int maxWidth) {
        if (s == null) {
            return "";
        }

        if (font.width(s) <= maxWidth) {
            return s;
        }

        return font.plainSubstrByWidth(s, Math.max(10, maxWidth - font.width("…"))) + "…";
    }
}
