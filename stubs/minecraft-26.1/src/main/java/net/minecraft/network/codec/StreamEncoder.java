package net.minecraft.network.codec;

/**
 * Stand-in of the game's encoder (not the game): writes a value into a buffer.
 */
@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
