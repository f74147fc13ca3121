/*
 * Sets up the mod's client side once, when Fabric calls onInitializeClient. HUD settings are
 * loaded first, then the sound manager is installed and the outgoing payload type and channel
 * receiver are registered. After that the music and toast HUD layers are added, key bindings and
 * connection events are hooked, ZMusic is enabled and an update check is scheduled. Because the
 * steps run in sequence, the saved settings are in place before any later step in this method
 * runs.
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
import net.minecraft.resources.Identifier;

/**
 * 客户端入口
 * <p>
 * 负责初始化所有客户端功能：
 * 网络、音乐、HUD、按键和更新
 */
public final class ZMusicClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // 加载 HUD 配置
        HudConfigManager.load();

        // 设置音乐管理器
        ZMusic.setSoundManager(new SoundManagerImpl());

        // 注册网络
        PayloadTypeRegistry.serverboundPlay().register(RawUiPayload.TYPE, RawUiPayload.CODEC);
        ZMusicChannelReceiver.init();

        // 注册 HUD 渲染
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("zmusic", "music_overlay"),
                MusicHudOverlay::extractRenderState);
        // Both layers go through addLast, so the toast layer sits after the music overlay in the
        // HUD order and is drawn above it when they overlap.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("zmusic", "toast_overlay"),
                ToastOverlay::extractRenderState);

        // 注册按键
        MusicRoomKeybind.init();
        MusicHudEditorKeybind.init();

        // 注册连接事件
        ZMusicConnectionEvents.init();

        // 启用 ZMusic
        ZMusic.onEnable();

        // 触发更新检查
        UpdateCheckTrigger.scheduleOnce();

        System.out.println("[怕酱] 点歌姬功能已加载完成~");
    }
}
