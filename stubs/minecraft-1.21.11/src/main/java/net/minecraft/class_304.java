// Stand-in of Minecraft 1.21.11's key mapping (intermediary class_304, Mojang KeyMapping), not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the clicks of its key; consumeClick takes one back. Every mapping made is known by its
 * key code, so the launcher can press a key by code as the game's KeyMapping.click does.
 */
public class class_304 {
    private static final Map<Integer, List<class_304>> BY_CODE = new ConcurrentHashMap<>();

    private final String name;
    private final int defaultCode;
    private final class_11900 category;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.name = name;
        this.defaultCode = keyCode;
        this.category = category;
        BY_CODE.computeIfAbsent(keyCode, k -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** consumeClick */
    public boolean method_1436() {
        synchronized (this) {
            if (this.clickCount == 0) {
                return false;
            }
            this.clickCount--;
            return true;
        }
    }

    /** Stand-in only: one press of the key with this code, to every mapping bound to it. */
    public static void click(int keyCode) {
        for (class_304 mapping : BY_CODE.getOrDefault(keyCode, List.of())) {
            synchronized (mapping) {
                mapping.clickCount++;
            }
        }
    }

    /** Stand-in only: the mappings bound to the code. */
    public static List<class_304> boundTo(int keyCode) {
        return new ArrayList<>(BY_CODE.getOrDefault(keyCode, List.of()));
    }

    /** Stand-in only. */
    public String name() {
        return this.name;
    }

    /** Stand-in only. */
    public int keyCode() {
        return this.defaultCode;
    }

    /** Stand-in only. */
    public class_11900 category() {
        return this.category;
    }

    /** Stand-in of KeyMapping.Category (intermediary class_304.class_11900). */
    public static final class class_11900 {
        private static final List<class_11900> REGISTERED = new CopyOnWriteArrayList<>();

        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** register */
        public static class_11900 method_74698(class_2960 id) {
            class_11900 category = new class_11900(id);
            REGISTERED.add(category);
            return category;
        }

        /** Stand-in only. */
        public class_2960 id() {
            return this.id;
        }
    }
}
