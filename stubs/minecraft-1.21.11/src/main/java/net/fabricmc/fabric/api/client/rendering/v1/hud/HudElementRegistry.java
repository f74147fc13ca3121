// Stand-in of Fabric API's HUD element registry (1.21.11, intermediary names), not Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;

/**
 * The HUD elements in drawing order; the launcher draws them each frame.
 */
public final class HudElementRegistry {
    private static final List<Map.Entry<class_2960, HudElement>> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    /** Draws the element after every element added before it. */
    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.add(Map.entry(id, element));
    }

    /** Stand-in only: the elements in drawing order. */
    public static List<HudElement> elements() {
        return ELEMENTS.stream().map(Map.Entry::getValue).toList();
    }
}
