package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/**
 * F8 opens the HUD editor; its save writes the settings file that a fresh load reads back.
 */
class HudEditorTest {
    @Test
    void editorSaveWritesWhatLoadReadsBack() throws Exception {
        Path dir = Files.createTempDirectory("zmusic-hud");
        System.setProperty("fabric.configDir", dir.toString());
        Game.start();
        Game.key(297);
        Game.click("260");
        for (int i = 0; i < 3; i++) {
            Game.key(259);
        }
        Game.type("300");
        // Turning the wheel rebuilds the page; the typed width must survive it.
        Game.scroll(240, 160, -1);
        Game.click("平滑滚动: 开");
        Game.click("保存");
        assertFalse(Game.shown().contains("button "), Game.shown());
        assertTrue(Files.isRegularFile(dir.resolve("zmusic_hud.json")));
        HudConfigManager.set(HudConfig.defaults());
        HudConfigManager.load();
        assertEquals(300, HudConfigManager.get().width);
        assertFalse(HudConfigManager.get().smoothScroll);
    }
}
