// Stand-in of Minecraft 1.21.11's dynamic texture (intermediary class_1043, Mojang DynamicTexture), not the game.
package net.minecraft;

import java.util.function.Supplier;

/**
 * Holds its image; closing the texture closes the image.
 */
public class class_1043 extends class_1044 {
    private final Supplier<String> label;
    private final class_1011 image;

    public class_1043(Supplier<String> label, class_1011 image) {
        this.label = label;
        this.image = image;
    }

    /** Stand-in only: the image it holds. */
    public class_1011 image() {
        return this.image;
    }

    @Override
    public void close() {
        this.image.close();
    }

    @Override
    public String toString() {
        return this.label.get();
    }
}
