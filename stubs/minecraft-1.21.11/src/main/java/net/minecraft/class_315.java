// Stand-in of Minecraft 1.21.11's options (intermediary class_315, Mojang Options), not the game.
package net.minecraft;

/**
 * hideGui and the volume setting of each sound category: records (the music the mod plays) as
 * the launcher sets it, the others at full volume.
 */
public class class_315 {
    /** hideGui */
    public boolean field_1842;

    /** Stand-in only: set by the launcher's volume line, read by the music player's thread. */
    public volatile float recordsVolume = 1.0F;

    class_315() {
    }

    /** The float volume getter of one sound category. */
    public float method_71978(class_3419 category) {
        return category == class_3419.field_15247 ? this.recordsVolume : 1.0F;
    }
}
