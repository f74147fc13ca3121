// Stand-in of Minecraft 1.21.11's text component (intermediary class_2561, Mojang Component), not the game.
package net.minecraft;

/**
 * A plain text: no styles, no translation.
 */
public interface class_2561 {
    /** The plain text (the name is Brigadier's Message.getString, which is not remapped). */
    String getString();

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
