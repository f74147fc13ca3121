package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

/**
 * Stand-in of the game's options (not the game): the HUD switch and the volume of each sound
 * category: the records category (the music the mod plays) as the host sets it, the others at
 * full volume.
 */
public final class Options {
    public boolean hideGui;

    /** Set by the host's volume line, read by the music player's thread. */
    public volatile float recordsVolume = 1.0F;

    public float getFinalSoundSourceVolume(SoundSource source) {
        return source == SoundSource.RECORDS ? recordsVolume : 1.0F;
    }
}
