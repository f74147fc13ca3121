// Stand-in of Minecraft 1.21.11's font (intermediary class_327, Mojang Font), not the game.
package net.minecraft;

/**
 * Line height 9, every character 6 pixels wide.
 */
public class class_327 {
    /** Stand-in only: the width of one character. */
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int field_2000 = 9;

    class_327() {
    }

    /** width */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Stand-in only: the width of a component's text. */
    public int width(class_2561 text) {
        return method_1727(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth. */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
