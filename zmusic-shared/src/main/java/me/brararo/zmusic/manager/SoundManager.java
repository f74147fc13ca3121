/*
 * Contract for a sound backend that reports a float volume.
 */
package me.brararo.zmusic.manager;

public interface SoundManager {
    float volume();
}
