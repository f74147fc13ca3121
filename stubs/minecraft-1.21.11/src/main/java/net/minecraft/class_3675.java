// Stand-in of Minecraft 1.21.11's input constants (intermediary class_3675, Mojang InputConstants), not the game.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** Stand-in of InputConstants.Type (intermediary class_3675.class_307). */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
