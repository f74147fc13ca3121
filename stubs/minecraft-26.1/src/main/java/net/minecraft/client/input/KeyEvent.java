package net.minecraft.client.input;

/**
 * Stand-in of the game's key event (not the game): the GLFW key code.
 */
public record KeyEvent(int key) {
}
