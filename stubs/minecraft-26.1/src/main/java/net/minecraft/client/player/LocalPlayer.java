package net.minecraft.client.player;

/**
 * Stand-in of the player on this client (not the game): present while a server is joined.
 */
public final class LocalPlayer {
}
