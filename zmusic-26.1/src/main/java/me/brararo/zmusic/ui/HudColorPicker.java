/*
 * An HSV colour picker drawn as a saturation/value square, with a 12 px hue bar 8 px to its right
 * and a 12 px alpha bar 8 px beyond that, both as tall as the square. The colour is held as hue,
 * saturation, value and alpha: setFromArgb loads it, getArgb packs it back, and render reads it
 * every frame. mouseClicked sets one dragging flag for the region hit, and mouseDragged keeps
 * updating that region until mouseReleased clears all three flags. The bounds cover only the
 * square, so the two bars are drawn and hit-tested outside them.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class HudColorPicker {
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Kept in 0..255; updateAlpha writes it as round(t * 255).
     */
    private int alpha = 0xFF;
    private float hue = 0f;
    private float saturation = 0f;
    private float value = 1f;

    // 常量
    private static final int SV_RES = 40;
    /**
     * A click sets at most one flag because mouseClicked returns after the first region it hits,
     * and mouseDragged checks the flags in the order SV, hue, alpha.
     */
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

    public void render(GuiGraphicsExtractor ctx) {
        // SV square
        int svX = x;
        int svY = y;
        int svW = width;
        int svH = height;

        // The square is a 40 by 40 grid, and column i uses saturation i / 39, so the edge columns
        // are exactly 0 and 1. Integer division makes the cells tile with no gaps; for a width of
        // 100, column 0 spans 0..2 and column 1 spans 2..5.
        for (int i = 0; i < SV_RES; i++) {
            float s = i / (float) (SV_RES - 1);
            int x0 = svX + i * svW / SV_RES;
            int x1 = svX + (i + 1) * svW / SV_RES;
            int topRgb = HudRenderHelper.hsvToRgb(hue, s, 1f);
            int bottomRgb = HudRenderHelper.hsvToRgb(hue, s, 0f);
            for (int j = 0; j < SV_RES; j++) {
                float t = j / (float) (SV_RES - 1);
                int y0 = svY + j * svH / SV_RES;
                int y1 = svY + (j + 1) * svH / SV_RES;
                // Each cell is forced opaque, so the square ignores the current alpha. Value fades
                // from full at the top row (t = 0) to black at the bottom (t = 1).
                int rgb = HudRenderHelper.lerpColor(0xFF000000 | topRgb, 0xFF000000 | bottomRgb, t);
                ctx.fill(x0, y0, x1, y1, rgb);
            }
        }

        // selection cross
        int selX = svX + Math.round(saturation * (svW - 1));
        int selY = svY + Math.round((1f - value) * (svH - 1));
        drawCross(ctx, selX, selY, 0xFFFFFFFF);

        // hue bar to the right
        int hueX = x + width + 8;
        int hueY = y;
        int hueW = 12;
        int hueH = height;
        for (int j = 0; j < hueH; j++) {
            // One row per pixel, with hue running from 0 at the top to 1 at the bottom; the guard
            // avoids dividing by zero when the height is 1 or less.
            float h = hueH <= 1 ? 0f : (j / (float) (hueH - 1));
            int rgb = HudRenderHelper.hsvToRgb(h, 1f, 1f);
            ctx.fill(hueX, hueY + j, hueX + hueW, hueY + j + 1, 0xFF000000 | rgb);
        }
        // hue selector line
        int hueSelY = hueY + Math.round(hue * (hueH - 1));
        ctx.fill(hueX - 2, hueSelY - 1, hueX + hueW + 2, hueSelY + 1, 0xFFFFFFFF);

        // alpha bar
        int alphaX = hueX + hueW + 8;
        int alphaY = y;
        int alphaW = 12;
        int alphaH = height;
        // The bar previews the current colour, fading from alpha 255 on the top row to 0 on the
        // last. For a height of 101, row 50 gives 255 - round(127.5) = 127.
        int rgb = HudRenderHelper.hsvToRgb(hue, saturation, value);
        for (int j = 0; j < alphaH; j++) {
            int a = 255 - Math.round((j / (float) Math.max(1, alphaH - 1)) * 255f);
            ctx.fill(alphaX, alphaY + j, alphaX + alphaW, alphaY + j + 1, HudRenderHelper.withAlpha(rgb, a));
        }
        // alpha selector
        int alphaSelY = alphaY + Math.round((1f - (alpha / 255f)) * (alphaH - 1));
        ctx.fill(alphaX - 2, alphaSelY - 1, alphaX + alphaW + 2, alphaSelY + 1, 0xFFFFFFFF);
    }

    /**
     * Each arm is 9 px long (cx-4 up to cx+5, exclusive) and crosses at the pixel (cx, cy).
     */
    private void drawCross(GuiGraphicsExtractor ctx, int cx, int cy, int color) {
        ctx.fill(cx - 4, cy, cx + 5, cy + 1, color); // 水平线
        ctx.fill(cx, cy - 4, cx + 1, cy + 5, color); // 垂直线
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled, and a miss returns false so the caller can route the
        // click elsewhere.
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
     * Both edges are inclusive, so a click exactly on the right or bottom edge still counts.
     */
    private boolean inSv(double mx, double my) {
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    private boolean inHue(double mx, double my) {
        int hx = x + width + 8;
        return mx >= hx && mx <= hx + 12 && my >= y && my <= y + height;
    }

    private boolean inAlpha(double mx, double my) {
        // Repeats render's layout (gap 8, hue bar 12, gap 8) and must change together with it.
        int ax = x + width + 8 + 12 + 8;
        return mx >= ax && mx <= ax + 12 && my >= y && my <= y + height;
    }

    private void updateSv(double mx, double my) {
        // Divides by width-1 to match the cross placement in render; for a width of 101, a mouse
        // at x+50 gives 0.5. Clamping pins drags that leave the square to its edges.
        saturation = clamp((float) ((mx - x) / Math.max(1, width - 1)));
        value = 1f - clamp((float) ((my - y) / Math.max(1, height - 1)));
    }

    private void updateHue(double my) {
        hue = clamp((float) ((my - y) / Math.max(1, height - 1)));
    }

    private void updateAlpha(double my) {
        // The top of the bar means opaque, so the fraction is inverted before it is scaled to
        // 0..255.
        float t = 1f - clamp((float) ((my - y) / Math.max(1, height - 1)));
        alpha = Math.round(t * 255f);
    }

    private float clamp(float v) {
        return Math.max(0f, Math.min(v, 1f));
    }
}
