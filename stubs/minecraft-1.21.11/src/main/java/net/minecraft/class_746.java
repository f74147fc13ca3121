// Stand-in of Minecraft 1.21.11's local player (intermediary class_746, Mojang LocalPlayer), not the game.
package net.minecraft;

/**
 * Carries nothing: the mod only checks whether a player is there.
 */
public class class_746 {
    /** Stand-in only: the launcher creates one when a server is joined. */
    public class_746() {
    }
}
