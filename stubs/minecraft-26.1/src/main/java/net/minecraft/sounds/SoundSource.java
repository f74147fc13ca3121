package net.minecraft.sounds;

/**
 * Stand-in of the game's sound categories (not the game): the one the mod reads.
 */
public enum SoundSource {
    RECORDS
}
