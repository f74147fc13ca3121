// Stand-in of Minecraft 1.21.11's texture (intermediary class_1044, Mojang AbstractTexture), not the game.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
