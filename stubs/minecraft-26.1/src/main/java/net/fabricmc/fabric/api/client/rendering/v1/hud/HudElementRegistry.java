package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

/**
 * Stand-in of Fabric API's HUD element registry (not Fabric API): the elements in the order the
 * host draws them.
 */
public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    /** The host's side: the elements, first drawn first. */
    public static List<HudElement> elements() {
        return List.copyOf(ELEMENTS);
    }
}
