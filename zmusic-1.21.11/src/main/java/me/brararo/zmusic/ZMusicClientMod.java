/*
 * Sets up the client side once at startup: loads the HUD config, installs a SoundManagerImpl,
 * registers the client-to-server RawUiPayload type and the channel receiver, and adds the music
 * and toast HUD layers. It then hooks keybinds and connection events, runs ZMusic.onEnable and
 * schedules a single update check.
 */
package me.brararo.zmusic;

import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.hud.MusicHudOverlay;
import me.brararo.zmusic.hud.ToastOverlay;
import me.brararo.zmusic.manager.SoundManagerImpl;
import me.brararo.zmusic.net.RawUiPayload;
import me.brararo.zmusic.net.ZMusicChannelReceiver;
import me.brararo.zmusic.net.ZMusicConnectionEvents;
import me.brararo.zmusic.ui.MusicHudEditorKeybind;
import me.brararo.zmusic.ui.MusicRoomKeybind;
import me.brararo.zmusic.update.UpdateCheckTrigger;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;

public final class ZMusicClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        HudConfigManager.load();
        ZMusic.setSoundManager(new SoundManagerImpl());

        PayloadTypeRegistry.playC2S().register(RawUiPayload.ID, RawUiPayload.CODEC);
        ZMusicChannelReceiver.init();

        // Both layers go after the existing HUD elements, and the toast layer is added second, so
        // toasts are drawn over the music overlay.
        HudElementRegistry.addLast(class_2960.method_60655("zmusic", "music_overlay"), MusicHudOverlay::render);
        HudElementRegistry.addLast(class_2960.method_60655("zmusic", "toast_overlay"), ToastOverlay::render);

        MusicRoomKeybind.init();
        MusicHudEditorKeybind.init();
        ZMusicConnectionEvents.init();
        ZMusic.onEnable();
        UpdateCheckTrigger.scheduleOnce();

        System.out.println("[怕酱] 点歌姬功能已加载完成~");
    }
}
