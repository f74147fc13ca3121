/*
 * Registers two key mappings, Y and U by default, under the ZMusic category. A client end-tick
 * listener drains each key's pending presses and opens the room lobby screen or the main music
 * screen for them. Nothing opens while no player is present.
 */
package me.brararo.zmusic.ui;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class MusicRoomKeybind {
    private static KeyMapping openRoomLobbyKey;
    private static KeyMapping openDirectSearchKey;

    private MusicRoomKeybind() {
    }

    public static void init() {
        openRoomLobbyKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zmusic.open_room_lobby",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_Y,
                ZMusicKeyCategories.ZMUSIC_CATEGORY
        ));
        openDirectSearchKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zmusic.open_direct_search",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_U,
                ZMusicKeyCategories.ZMUSIC_CATEGORY
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openRoomLobbyKey.consumeClick()) {
                if (client.player == null) {
                    // Returning ends this tick's listener, so unconsumed presses of either key
                    // stay counted for a later tick.
                    return;
                }
                client.setScreen(new MusicRoomLobbyScreen());
            }
            while (openDirectSearchKey.consumeClick()) {
                if (client.player == null) {
                    return;
                }
                client.setScreen(new MusicMainScreen());
            }
        });
    }
}
