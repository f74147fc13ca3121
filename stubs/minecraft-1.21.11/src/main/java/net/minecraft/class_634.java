// Stand-in of Minecraft 1.21.11's play connection (intermediary class_634, Mojang ClientPacketListener), not the game.
package net.minecraft;

/**
 * Handed to the connection events; the mod reads nothing from it.
 */
public class class_634 {
    /** Stand-in only: the launcher makes one per joined server. */
    public class_634() {
    }
}
