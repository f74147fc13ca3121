// Stand-in of Minecraft 1.21.11's sound category (intermediary class_3419, Mojang SoundSource), not the game.
package net.minecraft;

/**
 * field_15250 MASTER (other sounds), field_15253 MUSIC, field_15247 RECORDS, in the game's order.
 */
public enum class_3419 {
    field_15250,
    field_15253,
    field_15247
}
