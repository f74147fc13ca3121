// Stand-in of Minecraft 1.21.11's options (intermediary class_315, Mojang Options), not the game.
package net.minecraft;

/**
 * hideGui and the volume setting of each sound category, all at full volume.
 */
public class class_315 {
    /** hideGui */
    public boolean field_1842;

    class_315() {
    }

    /** The float volume getter of one sound category. */
    public float method_71978(class_3419 category) {
        return 1.0F;
    }
}
