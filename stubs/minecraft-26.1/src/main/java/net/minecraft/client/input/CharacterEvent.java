package net.minecraft.client.input;

/**
 * Stand-in of the game's typed-character event (not the game): the character's code point.
 */
public record CharacterEvent(int codepoint) {
}
