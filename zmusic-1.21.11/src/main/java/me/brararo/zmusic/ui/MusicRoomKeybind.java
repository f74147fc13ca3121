/*
 * Registers two key bindings, Y and U, in ZMusicKeyCategories.ZMUSIC_CATEGORY. A handler at the
 * end of each client tick opens MusicRoomLobbyScreen or MusicMainScreen for each press consumed.
 * The handler reads the static fields that init assigns.
 */
package me.brararo.zmusic.ui;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * 客户端快捷键注册中心。
 *
 * <h3>默认快捷键一览</h3>
 * <table>
 *   <tr><th>快捷键</th><th>功能</th><th>说明</th></tr>
 *   <tr><td>Y</td><td>打开房间大厅</td><td>打开房间大厅页面</td></tr>
 *   <tr><td>U</td><td>打开直接搜索</td><td>直接搜索音乐用于自己听歌的主页面</td></tr>
 * </table>
 */
public final class MusicRoomKeybind {

    private static class_304 openRoomLobbyKey;
    private static class_304 openDirectSearchKey;

    private MusicRoomKeybind() {}

    public static void init() {
        openRoomLobbyKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.zmusic.open_room_lobby",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_Y,
            ZMusicKeyCategories.ZMUSIC_CATEGORY
        ));

        openDirectSearchKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.zmusic.open_direct_search",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_U,
            ZMusicKeyCategories.ZMUSIC_CATEGORY
        ));

        // Each while loop drains queued presses. When field_1724 is null, the handler returns at
        // once and leaves the remaining presses unhandled this tick, including those for the
        // second key.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openRoomLobbyKey.method_1436()) {
                if (client.field_1724 == null) return;
                client.method_1507(new MusicRoomLobbyScreen());
            }

            while (openDirectSearchKey.method_1436()) {
                if (client.field_1724 == null) return;
                client.method_1507(new MusicMainScreen());
            }
        });
    }
}
