package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in of the game client (not the game): the player, the open screen, options, font,
 * textures, a 480×270 GUI, and the tasks queued for the client thread. Created once by the
 * host's launcher.
 */
public final class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();

    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window(480, 270);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Closes the open screen (removed), then opens the new one at the GUI size (init). */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Queues the task for the client thread, which runs it at its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The host's side: runs the queued tasks on the client thread. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }
}
