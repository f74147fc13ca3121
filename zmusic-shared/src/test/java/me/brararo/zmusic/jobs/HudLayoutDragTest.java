/*
 * Drags the HUD in the layout editor, saves, and reloads the settings from a fresh config
 * directory to check its new place.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/**
 * The layout editor moves the HUD by a drag that starts on it, and 保存并返回 keeps the new place.
 */
class HudLayoutDragTest {
    @Test
    void dragMovesTheHudAndSaveKeepsIt() throws Exception {
        System.setProperty("fabric.configDir", Files.createTempDirectory("zmusic-layout").toString());
        Game.start();
        Game.key(297);
        Game.click("编辑浮窗布局");
        Game.drag(15, 15, 115, 65);
        // The drag is 100 px right and 50 px down, so X=110 Y=60 means the HUD started at 10,10.
        assertTrue(Game.shown().contains("当前位置: X=110  Y=60"), Game.shown());
        Game.click("保存并返回");
        // Defaults go in first, so 110 and 60 can only come from the saved file.
        HudConfigManager.set(HudConfig.defaults());
        HudConfigManager.load();
        assertEquals(110, HudConfigManager.get().x);
        assertEquals(60, HudConfigManager.get().y);
    }
}
