package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

/**
 * Stand-in of the game's options (not the game): the HUD switch and a volume per sound category,
 * 1.0 unless set.
 */
public final class Options {
    public boolean hideGui;

    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getFinalSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    /** The volume slider of one category. */
    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
