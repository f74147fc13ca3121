// Stand-in of Minecraft 1.21.11's sound engine (intermediary class_1140, Mojang SoundEngine), not the game.
package net.minecraft;

/**
 * The two methods the mod's mixin targets. The stand-in applies no mixin and plays no game sound,
 * so they call nothing of the mod.
 */
public class class_1140 {
    /** play: no game sound is started here. */
    public class_11518 method_4854(class_1113 sound) {
        return class_11518.field_60956;
    }

    /** reload */
    public void method_4837() {
    }

    /** Stand-in of SoundEngine.PlayResult (intermediary class_1140.class_11518). */
    public enum class_11518 {
        /** STARTED */
        field_60954,
        /** STARTED_SILENTLY */
        field_60955,
        /** NOT_STARTED */
        field_60956
    }
}
