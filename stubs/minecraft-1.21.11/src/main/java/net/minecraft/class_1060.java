// Stand-in of Minecraft 1.21.11's texture manager (intermediary class_1060, Mojang TextureManager), not the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the registered textures by id; releasing or replacing one closes it.
 */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    class_1060() {
    }

    /** release */
    public void method_4615(class_2960 id) {
        class_1044 old = this.textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /** register */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = this.textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** Stand-in only: the texture registered under the id, or null. */
    public class_1044 registered(class_2960 id) {
        return this.textures.get(id);
    }
}
