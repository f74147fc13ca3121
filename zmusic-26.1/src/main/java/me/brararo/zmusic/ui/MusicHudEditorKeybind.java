/*
 * Registers an F8 key mapping and, at the end of every client tick, turns its queued presses into
 * opening MusicHudEditorScreen with the current screen as its parent.
 */
package me.brararo.zmusic.ui;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class MusicHudEditorKeybind {
    private static KeyMapping openHudEditorKey;

    private MusicHudEditorKeybind() {
    }

    /**
     * Registers the editor key with default key F8 in the ZMusic category.
     */
    public static void init() {
        openHudEditorKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zmusic.open_hud_editor",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_F8,
                ZMusicKeyCategories.ZMUSIC_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued this tick. Returning when there is no player
            // leaves any remaining presses for a later tick.
            while (openHudEditorKey.consumeClick()) {
                if (client.player == null) {
                    return;
                }

                // Skips presses while the editor is already open, so repeated presses never stack
                // editor screens.
                if (client.screen instanceof MusicHudEditorScreen) {
                    continue;
                }

                client.setScreen(new MusicHudEditorScreen(client.screen));
            }
        });
    }
}
