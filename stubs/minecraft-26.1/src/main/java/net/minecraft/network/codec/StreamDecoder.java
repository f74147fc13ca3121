package net.minecraft.network.codec;

/**
 * Stand-in of the game's decoder (not the game): reads a value from a buffer.
 */
@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
