package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in of the game's draw context (not the game): nothing is rendered; each text it is asked
 * to draw is recorded as {@code text x y string}, at its position on the screen (the pose
 * applied), unless that position lies outside the scissor. Other drawing calls do nothing.
 */
public final class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    /** The scissor on the screen (x1, y1, x2, y2), or null when none is enabled. */
    private float[] scissor;

    /** The host's side: every text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        if (scissor != null && (at.x < scissor[0] || at.y < scissor[1] || at.x >= scissor[2] || at.y >= scissor[3])) {
            return;
        }
        texts.add("text " + Math.round(at.x) + " " + Math.round(at.y) + " " + text);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text.getString(), centerX - font.width(text.getString()) / 2, y, color, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    /** The rectangle is given under the pose, as the game maps it to the screen. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
        scissor = new float[] {from.x, from.y, to.x, to.y};
    }

    public void disableScissor() {
        scissor = null;
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    }
}
