package com.mojang.blaze3d.platform;

/**
 * Stand-in of the game's image in native memory (not the game): the pixels in a heap array.
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /** Nothing to free: the pixels live on the heap. */
    @Override
    public void close() {
    }

    public enum Format {
        RGBA
    }
}
