// Stand-in of Minecraft 1.21.11's value-first encoder (intermediary class_9143, Mojang StreamMemberEncoder), not the game.
package net.minecraft;

@FunctionalInterface
public interface class_9143<O, T> {
    void encode(O value, T buf);
}
