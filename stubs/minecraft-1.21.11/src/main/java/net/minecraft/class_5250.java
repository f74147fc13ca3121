// Stand-in of Minecraft 1.21.11's mutable text component (intermediary class_5250, Mojang MutableComponent), not the game.
package net.minecraft;

import java.util.Objects;

public final class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = Objects.requireNonNull(text);
    }

    @Override
    public String getString() {
        return this.text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && other.text.equals(this.text);
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return this.text;
    }
}
