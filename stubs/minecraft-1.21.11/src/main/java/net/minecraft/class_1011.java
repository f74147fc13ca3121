// Stand-in of Minecraft 1.21.11's image (intermediary class_1011, Mojang NativeImage), not the game.
package net.minecraft;

/**
 * Pixels in a plain int array instead of native memory.
 */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixel (ARGB) */
    public void method_61941(int x, int y, int argb) {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + this.width + ", " + this.height + ")");
        }
        this.pixels[y * this.width + x] = argb;
    }

    /** Stand-in only: the pixel (ARGB) at x, y. */
    public int pixel(int x, int y) {
        return this.pixels[y * this.width + x];
    }

    /** Stand-in only: whether close() has run. */
    public boolean isClosed() {
        return this.pixels == null;
    }

    @Override
    public void close() {
        this.pixels = null;
    }

    /** Stand-in of NativeImage.Format (intermediary class_1011.class_1012). */
    public enum class_1012 {
        /** RGBA */
        field_4997
    }
}
