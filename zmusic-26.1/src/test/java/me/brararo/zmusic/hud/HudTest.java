/*
 * Checks the HUD colour helpers: the background's split into RGB and alpha fields, HSV round trips
 * for pure, mixed and grey colours, and per-channel blending with a clamped factor.
 */
package me.brararo.zmusic.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HudTest {
    @Test
    void colourRules() {
        HudConfig cfg = new HudConfig();
        // BACKGROUND keeps RGB and alpha in separate fields, so reading it back must rejoin both
        // into the same ARGB.
        HudRenderHelper.setColorByTarget(cfg, HudColorTarget.BACKGROUND, 0x80123456);
        assertEquals(0x123456, cfg.backgroundRgb);
        assertEquals(0x80, cfg.backgroundAlpha);
        assertEquals(0x80123456, HudRenderHelper.getColorByTarget(cfg, HudColorTarget.BACKGROUND));

        for (int rgb : new int[]{0xFF0000, 0x00FF00, 0x1FA2FF, 0xFF7EB6, 0x808080, 0x000000}) {
            float[] hsv = HudRenderHelper.rgbToHsv(rgb);
            assertEquals(rgb, HudRenderHelper.hsvToRgb(hsv[0], hsv[1], hsv[2]), Integer.toHexString(rgb));
        }
        assertArrayEquals(new float[]{2 / 3f, 1, 1}, HudRenderHelper.rgbToHsv(0x0000FF), 1e-6f);

        int a = 0x10FF0020;
        int b = 0xF0004060;
        assertEquals(a, HudRenderHelper.lerpColor(a, b, 0f));
        assertEquals(b, HudRenderHelper.lerpColor(a, b, 1f));
        // Each channel meets halfway: alpha 0x10 to 0xF0 gives 0x80, red 0xFF to 0x00 gives 127.5,
        // which rounds to 0x80.
        assertEquals(0x80802040, HudRenderHelper.lerpColor(a, b, 0.5f));
        assertEquals(b, HudRenderHelper.lerpColor(a, b, 2f));
    }
}
