package net.minecraft.client;

/**
 * Stand-in of the game's frame timing (not the game): the HUD callbacks take it and do not read it.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
