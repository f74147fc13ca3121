/*
 * Draws the entries from ToastState.snapshot() as a column of fixed-width cards at the top right
 * of the screen, placing each card below the last by its returned height plus TOAST_GAP. A card
 * holds a trimmed message and an optional sub-message, with a level-coloured stripe on its left
 * edge. It fades out over its last FADE_OUT_MS by scaling the alpha of every colour it uses.
 */
package me.brararo.zmusic.hud;

import java.util.List;

import me.brararo.zmusic.protocol.ToastModel;
import me.brararo.zmusic.sync.ToastState;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class ToastOverlay {
    private static final int TOAST_WIDTH = 220;
    private static final int TOAST_PADDING_X = 8;
    private static final int TOAST_PADDING_Y = 6;
    private static final int TOAST_GAP = 4;
    private static final int MARGIN_RIGHT = 8;
    private static final int MARGIN_TOP = 8;
    private static final long FADE_OUT_MS = 500L;

    private ToastOverlay() {
    }

    public static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1690.field_1842) return;

        List<ToastState.Entry> entries = ToastState.snapshot();
        if (entries.isEmpty()) return;

        class_327 tr = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();

        int y = MARGIN_TOP;
        for (ToastState.Entry entry : entries) {
            int h = renderToast(ctx, tr, screenWidth, y, entry);
            y += h + TOAST_GAP;
        }
    }

    private static int renderToast(class_332 ctx, class_327 tr, int screenWidth, int y, ToastState.Entry entry) {
        int contentWidth = TOAST_WIDTH - TOAST_PADDING_X * 2;
        String message = entry.message == null ? "" : trimToWidth(tr, entry.message, contentWidth);
        boolean hasSub = entry.subMessage != null && !entry.subMessage.isBlank();
        String subMessage = hasSub ? trimToWidth(tr, entry.subMessage, contentWidth) : "";

        int lineH = tr.field_2000;
        // With tr.field_2000 = 9, a card is 12 + 9 = 21 units tall, or 21 + 9 + 2 = 32 with a
        // sub-message.
        int height = TOAST_PADDING_Y * 2 + lineH + (hasSub ? lineH + 2 : 0);

        // Cards are right-aligned: on a 400-wide screen, x = 400 − 220 − 8 = 172.
        int x = screenWidth - TOAST_WIDTH - MARGIN_RIGHT;
        float alpha = computeAlpha(entry);

        int bgArgb = applyAlpha(0xE61A1D24, alpha);
        int borderArgb = applyAlpha(levelColor(entry.level), alpha);
        int titleArgb = applyAlpha(0xFFFFFFFF, alpha);
        int subArgb = applyAlpha(0xFFB8C3CC, alpha);

        ctx.method_25294(x, y, x + TOAST_WIDTH, y + height, bgArgb);
        ctx.method_25294(x, y, x + 4, y + height, borderArgb);

        ctx.method_51433(tr, message, x + TOAST_PADDING_X, y + TOAST_PADDING_Y, titleArgb, true);
        if (hasSub) {
            ctx.method_51433(tr, subMessage, x + TOAST_PADDING_X, y + TOAST_PADDING_Y + lineH + 2, subArgb, false);
        }

        return height;
    }

    /**
     * Opacity stays full until FADE_OUT_MS remain and then falls linearly, so 250 ms left gives
     * 0.5.
     */
    private static float computeAlpha(ToastState.Entry entry) {
        long remaining = entry.remainingMs();
        if (remaining <= 0) return 0f;
        if (remaining >= FADE_OUT_MS) return 1f;
        return Math.max(0f, Math.min(1f, remaining / (float) FADE_OUT_MS));
    }

    /**
     * Scales only the alpha byte and keeps RGB: 0xE6 (230) at 0.5 becomes 115 (0x73).
     */
    private static int applyAlpha(int argb, float alpha) {
        int a = (argb >>> 24) & 0xFF;
        int scaled = Math.max(0, Math.min(255, Math.round(a * alpha)));
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Warn and error get their own stripe colours, and any other level uses the default.
     */
    private static int levelColor(byte level) {
        return switch (level) {
            case ToastModel.LEVEL_WARN -> 0xFFFFD166;
            case ToastModel.LEVEL_ERROR -> 0xFFFF5C5C;
            default -> 0xFF0BF45D;
        };
    }

    /**
     * Text that fits is returned as is; otherwise it is cut to the room left after the ellipsis,
     * never below 10, and the ellipsis is appended.
     */
    private static String trimToWidth(class_327 tr, String s, int maxWidth) {
        if (s == null) return "";
        if (tr.method_1727(s) <= maxWidth) return s;
        return tr.method_27523(s, Math.max(10, maxWidth - tr.method_1727("…"))) + "…";
    }
}
