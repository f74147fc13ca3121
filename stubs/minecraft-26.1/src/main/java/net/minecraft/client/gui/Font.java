package net.minecraft.client.gui;

/**
 * Stand-in of the game's font (not the game): 9 px a line, 6 px a character.
 */
public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    /** The longest start of the text at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / 6));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
