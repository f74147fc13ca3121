// Stand-in of Minecraft 1.21.11's render pipelines (intermediary class_10799, Mojang RenderPipelines), not the game.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /** GUI_TEXTURED */
    public static final RenderPipeline field_56883 = new RenderPipeline("gui_textured");

    private class_10799() {
    }
}
