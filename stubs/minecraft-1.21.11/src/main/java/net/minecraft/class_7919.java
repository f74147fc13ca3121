// Stand-in of Minecraft 1.21.11's tooltip (intermediary class_7919, Mojang Tooltip), not the game.
package net.minecraft;

/**
 * Keeps its message; the stand-in draws no tooltip of a widget.
 */
public final class class_7919 {
    private final class_2561 message;

    private class_7919(class_2561 message) {
        this.message = message;
    }

    /** create */
    public static class_7919 method_47407(class_2561 message) {
        return new class_7919(message);
    }

    /** Stand-in only: the message. */
    public class_2561 message() {
        return this.message;
    }
}
