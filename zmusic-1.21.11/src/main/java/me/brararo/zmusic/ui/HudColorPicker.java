/*
 * Draws an HSV colour picker: a saturation/value square, then a hue strip and an alpha strip to
 * its right. Left-button clicks and drags update hue, saturation and value, clamped to 0..1, and
 * alpha from 0 to 255. setFromArgb loads a colour into these fields, and getArgb rebuilds the ARGB
 * result from them. A drag keeps editing the control it started in until mouseReleased clears the
 * flags, even after the pointer leaves that control.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.class_332;

public final class HudColorPicker {
    private int x;
    private int y;
    private int width;
    private int height;

    private int alpha = 255;
    private float hue = 0.0f;
    private float saturation = 0.0f;
    private float value = 1.0f;

    /**
     * Cells per side of the square, so each render issues 40 × 40 = 1600 fills for it.
     */
    private static final int SV_RES = 40;

    private boolean draggingSv = false;
    private boolean draggingHue = false;
    private boolean draggingAlpha = false;

    public HudColorPicker(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFromArgb(int argb) {
        this.alpha = HudRenderHelper.alpha(argb);

        float[] hsv = HudRenderHelper.rgbToHsv(HudRenderHelper.rgb(argb));
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
    }

    public int getArgb() {
        int rgb = HudRenderHelper.hsvToRgb(hue, saturation, value);
        return HudRenderHelper.withAlpha(rgb, alpha);
    }

    public void render(class_332 ctx) {
        int svX = x;
        int svY = y;
        int svW = width;
        int svH = height;

        for (int i = 0; i < SV_RES; i++) {
            // Dividing by SV_RES - 1 makes s run from 0 at column 0 to exactly 1 at column 39.
            float s = i / (float) (SV_RES - 1);
            // Cell edges come from integer i * svW / SV_RES, so neighbours share edges and the row
            // spans exactly svW. For example, svW 100 gives column 0 from 0 to 2 and column 1 from
            // 2 to 5.
            int x0 = svX + i * svW / SV_RES;
            int x1 = svX + (i + 1) * svW / SV_RES;

            int topRgb = HudRenderHelper.hsvToRgb(hue, s, 1.0f);
            int bottomRgb = HudRenderHelper.hsvToRgb(hue, s, 0.0f);

            for (int j = 0; j < SV_RES; j++) {
                float t = j / (float) (SV_RES - 1);
                int y0 = svY + j * svH / SV_RES;
                int y1 = svY + (j + 1) * svH / SV_RES;

                // Each column blends from value 1 at the top to value 0 at the bottom. 0xFF000000
                // fills the top byte of both ends before lerpColor mixes them.
                int rgb = HudRenderHelper.lerpColor(0xFF000000 | topRgb, 0xFF000000 | bottomRgb, t);
                ctx.method_25294(x0, y0, x1, y1, rgb);
            }
        }

        // Saturation maps left to right, and value is inverted so value 1 sits on the top row. For
        // example, width 100 and saturation 0.5 give x + round(49.5) = x + 50.
        int selX = svX + Math.round(saturation * (svW - 1));
        int selY = svY + Math.round((1f - value) * (svH - 1));
        drawCross(ctx, selX, selY, 0xFFFFFFFF);

        // The hue strip starts 8 px right of the square and is 12 px wide. inHue repeats these
        // offsets, so both must change together.
        int hueX = x + width + 8;
        int hueY = y;
        int hueW = 12;
        int hueH = height;

        for (int j = 0; j < hueH; j++) {
            // A strip one pixel high or less gets hue 0 instead of dividing by zero.
            float h = hueH <= 1 ? 0f : (j / (float) (hueH - 1));
            int rgb = HudRenderHelper.hsvToRgb(h, 1f, 1f);
            ctx.method_25294(hueX, hueY + j, hueX + hueW, hueY + j + 1, 0xFF000000 | rgb);
        }

        int hueSelY = hueY + Math.round(hue * (hueH - 1));
        ctx.method_25294(hueX - 2, hueSelY - 1, hueX + hueW + 2, hueSelY + 1, 0xFFFFFFFF);

        // The alpha strip adds another 8 px gap and 12 px width, which gives the x + width + 28
        // that inAlpha tests.
        int alphaX = hueX + hueW + 8;
        int alphaY = y;
        int alphaW = 12;
        int alphaH = height;

        int rgb = HudRenderHelper.hsvToRgb(hue, saturation, value);

        for (int j = 0; j < alphaH; j++) {
            // Alpha falls from 255 on the top row to 0 on the bottom row. Math.max keeps the
            // divisor at least 1.
            int a = 255 - Math.round((j / (float) Math.max(1, alphaH - 1)) * 255f);
            ctx.method_25294(alphaX, alphaY + j, alphaX + alphaW, alphaY + j + 1, HudRenderHelper.withAlpha(rgb, a));
        }

        // The marker position mirrors the strip: alpha 255 sits at the top and alpha 0 at the
        // bottom.
        int alphaSelY = alphaY + Math.round((1f - alpha / 255f) * (alphaH - 1));
        ctx.method_25294(alphaX - 2, alphaSelY - 1, alphaX + alphaW + 2, alphaSelY + 1, 0xFFFFFFFF);
    }

    private void drawCross(class_332 ctx, int cx, int cy, int color) {
        ctx.method_25294(cx - 4, cy, cx + 5, cy + 1, color);
        ctx.method_25294(cx, cy - 4, cx + 1, cy + 5, color);
    }

    /**
     * Only button 0 is handled. The square is tested before the strips, and the first hit sets its
     * drag flag and applies the pointer position at once.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        if (inSv(mouseX, mouseY)) {
            draggingSv = true;
            updateSv(mouseX, mouseY);
            return true;
        }

        if (inHue(mouseX, mouseY)) {
            draggingHue = true;
            updateHue(mouseY);
            return true;
        }

        if (inAlpha(mouseX, mouseY)) {
            draggingAlpha = true;
            updateAlpha(mouseY);
            return true;
        }

        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        if (draggingSv) {
            updateSv(mouseX, mouseY);
            return true;
        }
        if (draggingHue) {
            updateHue(mouseY);
            return true;
        }
        if (draggingAlpha) {
            updateAlpha(mouseY);
            return true;
        }

        return false;
    }

    public void mouseReleased() {
        draggingSv = false;
        draggingHue = false;
        draggingAlpha = false;
    }

    /**
     * The bounds are inclusive at both ends, so x + width counts as inside even though the drawn
     * cells stop one pixel before it.
     */
    private boolean inSv(double mx, double my) {
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    private boolean inHue(double mx, double my) {
        int hx = x + width + 8;
        return mx >= hx && mx <= hx + 12 && my >= y && my <= y + height;
    }

    private boolean inAlpha(double mx, double my) {
        int ax = x + width + 8 + 12 + 8;
        return mx >= ax && mx <= ax + 12 && my >= y && my <= y + height;
    }

    private void updateSv(double mx, double my) {
        // Positions are divided by size - 1 and clamped, so dragging past an edge pins the value
        // at 0 or 1. For example, width 100 and mx = x + 99 give saturation 1.
        saturation = clamp((float) ((mx - x) / Math.max(1, width - 1)));
        value = 1f - clamp((float) ((my - y) / Math.max(1, height - 1)));
    }

    private void updateHue(double my) {
        hue = clamp((float) ((my - y) / Math.max(1, height - 1)));
    }

    private void updateAlpha(double my) {
        // Inverted like the drawn strip. For example, height 101 and my = y + 50 give t = 0.5 and
        // alpha round(127.5) = 128.
        float t = 1f - clamp((float) ((my - y) / Math.max(1, height - 1)));
        alpha = Math.round(t * 255f);
    }

    private float clamp(float v) {
        return Math.max(0f, Math.min(v, 1f));
    }
}
