// Stand-in of Minecraft 1.21.11's client (intermediary class_310, Mojang Minecraft), not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * The client singleton: player (null until a server is joined), open screen, tasks queued for the
 * next tick, font, options, texture manager and window. The launcher
 * {@code net.minecraft.client.main.Main} creates it and drives it.
 */
public class class_310 implements Executor {
    /** GUI-scaled size of the stand-in window, given to each screen at init. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static class_310 instance;

    /** player: null until a server is joined. */
    public class_746 field_1724;
    /** screen: the open screen, or null. */
    public class_437 field_1755;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** font */
    public final class_327 field_1772 = new class_327();

    private final class_1041 window = new class_1041(GUI_WIDTH, GUI_HEIGHT);
    private final class_1060 textureManager = new class_1060();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Stand-in only: the launcher creates the one client. */
    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: removed() on the old screen, then init with the GUI size on the new one. */
    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.initStandIn(this, this.window.method_4486(), this.window.guiScaledHeight());
        }
    }

    /** getWindow */
    public class_1041 method_22683() {
        return this.window;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return this.textureManager;
    }

    /** Runs the task on the client thread at the next tick. */
    @Override
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Stand-in only: runs the tasks queued before this call; those they queue wait a tick. */
    public void runQueuedTasks() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = this.tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(Runnable::run);
    }
}
