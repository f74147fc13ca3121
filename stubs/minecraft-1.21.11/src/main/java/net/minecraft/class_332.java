// Stand-in of Minecraft 1.21.11's draw context (intermediary class_332, Mojang GuiGraphics), not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Records each text it is asked to draw, at its position on the screen (the pose applied), so a
 * run can read what a screen or the HUD shows; a text whose position lies outside the scissor is
 * clipped away. Every other drawing call does nothing, tooltips included.
 */
public class class_332 {
    /** Stand-in only: one text drawn, at its position on the screen. */
    public record DrawnText(int x, int y, String text) {
        @Override
        public String toString() {
            return "text " + x + " " + y + " " + text;
        }
    }

    private final List<DrawnText> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** The scissor on the screen (x1, y1, x2, y2), or null when none is enabled. */
    private float[] scissor;

    /** Stand-in only: a context for one frame. */
    public class_332() {
    }

    /** Stand-in only: the texts drawn so far, in order. */
    public List<DrawnText> texts() {
        return Collections.unmodifiableList(this.texts);
    }

    private void record(int x, int y, String text) {
        Vector2f at = this.pose.transformPosition(x, y, new Vector2f());
        if (this.scissor != null && (at.x < this.scissor[0] || at.y < this.scissor[1] || at.x >= this.scissor[2] || at.y >= this.scissor[3])) {
            return;
        }
        this.texts.add(new DrawnText(Math.round(at.x), Math.round(at.y), text));
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
    }

    /** outline (x, y, width, height) */
    public void method_73198(int x, int y, int width, int height, int argb) {
    }

    /** text (String, with or without shadow) */
    public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        if (text != null) {
            record(x, y, text);
        }
    }

    /** text (Component, with or without shadow) */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        if (text != null) {
            record(x, y, text.getString());
        }
    }

    /** text (String, with shadow) */
    public void method_25303(class_327 font, String text, int x, int y, int argb) {
        method_51433(font, text, x, y, argb, true);
    }

    /** centeredText: centred on centerX. */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int argb) {
        method_51439(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    /** setComponentTooltipForNextFrame */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
    }

    /** pose */
    public Matrix3x2fStack method_51448() {
        return this.pose;
    }

    /** enableScissor: the rectangle is given under the pose, as the game maps it to the screen. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f from = this.pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = this.pose.transformPosition(x2, y2, new Vector2f());
        this.scissor = new float[] {from.x, from.y, to.x, to.y};
    }

    /** disableScissor */
    public void method_44380() {
        this.scissor = null;
    }

    /** blit */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
    }
}
