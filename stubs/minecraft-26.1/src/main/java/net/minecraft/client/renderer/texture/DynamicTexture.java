package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Stand-in of a texture made from an image (not the game): keeps its label and image.
 */
public final class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }
}
