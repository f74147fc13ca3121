// Stand-in of Fabric API's key binding helper (1.21.11, intermediary names), not Fabric API.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

/**
 * Keeps the mappings the mod registers; the key mapping itself answers key presses.
 */
public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** Stand-in only: the mappings registered, in order. */
    public static List<class_304> registered() {
        return List.copyOf(REGISTERED);
    }
}
