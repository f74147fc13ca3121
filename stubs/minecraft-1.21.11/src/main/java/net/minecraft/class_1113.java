// Stand-in of Minecraft 1.21.11's sound instance (intermediary class_1113, Mojang SoundInstance), not the game.
package net.minecraft;

public interface class_1113 {
    /** getSource: the sound's category. */
    class_3419 method_4774();
}
