// Stand-in of Minecraft 1.21.11's decoder (intermediary class_9141, Mojang StreamDecoder), not the game.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
