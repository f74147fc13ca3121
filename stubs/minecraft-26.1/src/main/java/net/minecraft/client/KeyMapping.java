package net.minecraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Stand-in of the game's key binding (not the game): counts the clicks of its key, which
 * {@link #click(int)} adds by key code as the game's input handler does.
 */
public class KeyMapping {
    private static final Map<Integer, KeyMapping> BY_KEY = new ConcurrentHashMap<>();

    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        BY_KEY.put(key, this);
    }

    /** A press of the key with this code: one more click for the mapping bound to it. */
    public static void click(int key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
