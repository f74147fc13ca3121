package me.brararo.zmusic.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HudTest {
    private static Path dir;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("zmusic-hud");
        System.setProperty("fabric.configDir", dir.toString());
        Game.start();
    }

    @Test
    void editorSaveWritesWhatLoadReadsBack() {
        Game.key(297);
        Game.click("260");
        for (int i = 0; i < 3; i++) {
            Game.key(259);
        }
        Game.type("300");
        Game.click("平滑滚动: 开");
        Game.click("保存");
        assertNull(Minecraft.getInstance().screen);
        assertTrue(Files.isRegularFile(dir.resolve("zmusic_hud.json")));
        HudConfigManager.set(HudConfig.defaults());
        HudConfigManager.load();
        assertEquals(300, HudConfigManager.get().width);
        assertFalse(HudConfigManager.get().smoothScroll);
    }

    @Test
    void overlayDrawsTitleAndCurrentLyric() {
        Game.receive(Frame.op(4).s("r").l(3).s("Hello Song").s("Ann").s(null)
                .s("[00:00]first line\n[01:00]second line").s(null).l(120_000).bytes());
        Game.receive(Frame.op(1).s("r").l(3).s("http://127.0.0.1:9/a.mp3").bool(false)
                .l(2_000).l(120_000).l(System.currentTimeMillis()).l(1).bytes());
        String shown = Game.shown();
        assertTrue((shown + "\n").contains(" Hello Song\n") && shown.contains(" first line\n"), shown);
        assertFalse(shown.contains("second line"), shown);
    }

    @Test
    void colourRules() {
        HudConfig cfg = new HudConfig();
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
        assertEquals(0x80802040, HudRenderHelper.lerpColor(a, b, 0.5f));
        assertEquals(b, HudRenderHelper.lerpColor(a, b, 2f));
    }
}
