package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in of a widget's tooltip (not the game): its text.
 */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
