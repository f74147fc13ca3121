// Stand-in of Minecraft 1.21.11's frame timing (intermediary class_9779, Mojang DeltaTracker), not the game.
package net.minecraft;

/**
 * Passed to the HUD elements; the mod reads nothing from it.
 */
public interface class_9779 {
}
