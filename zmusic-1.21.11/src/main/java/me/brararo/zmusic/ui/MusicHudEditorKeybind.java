/*
 * Registers an F8 key binding in the ZMusic category. At the end of every client tick, each
 * pending press opens a MusicHudEditorScreen over the current screen, provided field_1724 is set.
 */
package me.brararo.zmusic.ui;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class MusicHudEditorKeybind {
    private static class_304 openHudEditorKey;

    private MusicHudEditorKeybind() {
    }

    public static void init() {
        openHudEditorKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.zmusic.open_hud_editor",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_F8,
                        ZMusicKeyCategories.ZMUSIC_CATEGORY)
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Pending presses are drained in a loop. A press is skipped when the editor is already
            // showing. A null field_1724 returns from the whole tick handler, leaving any further
            // presses for a later tick.
            while (openHudEditorKey.method_1436()) {
                if (client.field_1724 == null) {
                    return;
                }
                if (client.field_1755 instanceof MusicHudEditorScreen) {
                    continue;
                }
                client.method_1507(new MusicHudEditorScreen(client.field_1755));
            }
        });
    }
}
