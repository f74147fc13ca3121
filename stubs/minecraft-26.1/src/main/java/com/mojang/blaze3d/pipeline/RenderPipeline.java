package com.mojang.blaze3d.pipeline;

/**
 * Stand-in of a render pipeline (not the game): a plain object, as nothing is rendered.
 */
public final class RenderPipeline {
}
