package com.mojang.blaze3d.platform;

/**
 * Stand-in of the game's input constants (not the game): the key type a KeyMapping names.
 */
public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
