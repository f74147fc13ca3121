package me.brararo.zmusic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.support.Game;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/**
 * The layout editor moves the HUD by a drag that starts on it, and 保存并返回 keeps the new place.
 */
class HudLayoutDragTest {
    @Test
    void dragMovesTheHudAndSaveKeepsIt() {
        Game.start();
        Game.key(297);
        Game.click("编辑浮窗布局");
        class_437 layout = class_310.method_1551().field_1755;
        layout.method_25402(new class_11909(15, 15, 0), false);
        layout.method_25403(new class_11909(115, 65, 0), 100, 50);
        layout.method_25406(new class_11909(115, 65, 0));
        Game.click("保存并返回");
        HudConfigManager.set(HudConfig.defaults());
        HudConfigManager.load();
        assertEquals(110, HudConfigManager.get().x);
        assertEquals(60, HudConfigManager.get().y);
    }
}
