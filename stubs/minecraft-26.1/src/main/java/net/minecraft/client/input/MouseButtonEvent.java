package net.minecraft.client.input;

/**
 * Stand-in of the game's mouse button event (not the game): where, and which button (0 = left).
 */
public record MouseButtonEvent(double x, double y, int button) {
}
