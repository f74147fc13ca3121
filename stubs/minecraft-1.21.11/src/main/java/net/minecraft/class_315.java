// Stand-in of Minecraft 1.21.11's options (intermediary class_315, Mojang Options), not the game.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * hideGui and the volume setting of each sound category (1.0 unless set).
 */
public class class_315 {
    /** hideGui */
    public boolean field_1842;

    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);

    class_315() {
    }

    /** The float volume getter of one sound category. */
    public float method_71978(class_3419 category) {
        return this.volumes.getOrDefault(category, 1.0F);
    }

    /** Stand-in only: what moving the category's slider does. */
    public void setVolume(class_3419 category, float volume) {
        this.volumes.put(category, volume);
    }
}
