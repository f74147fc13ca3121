package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

/**
 * Stand-in of the game's options (not the game): the HUD switch and the volume of each sound
 * category, all at full volume.
 */
public final class Options {
    public boolean hideGui;

    public float getFinalSoundSourceVolume(SoundSource source) {
        return 1.0F;
    }
}
