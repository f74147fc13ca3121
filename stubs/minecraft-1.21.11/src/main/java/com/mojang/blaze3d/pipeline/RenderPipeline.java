// Stand-in of Minecraft 1.21.11's render pipeline (com.mojang.blaze3d.pipeline.RenderPipeline, not remapped), not the game.
package com.mojang.blaze3d.pipeline;

/**
 * A name only: the stand-in renders nothing.
 */
public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
