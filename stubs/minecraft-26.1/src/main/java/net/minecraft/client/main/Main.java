/*
 * Unlike the game's launcher, which parses command-line options and runs the real client, main
 * hands a new Main to the host's launch; every override then works on the one Minecraft that start
 * creates, and a repeated start returns before firing the entrypoints or opening the sound device
 * again.
 */
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.game.StandInHost;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/**
 * Stand-in of the game's launcher (not the game): the 26.1 side of the stand-in host. It starts
 * the client with the mods, joins a stand-in server and runs the client loop on standard input
 * (see {@link StandInHost} for the input lines).
 */
public final class Main extends StandInHost {
    private static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("zmusic", "channel");

    /** Where the mouse is: where it last clicked, scrolled or was dragged to. */
    private double mouseX;
    private double mouseY;

    public static void main(String[] args) throws InterruptedException {
        launch(new Main());
    }

    @Override
    public void start() {
        synchronized (Main.class) {
            if (Minecraft.getInstance() != null) {
                return;
            }
            new Minecraft();
        }
        FabricLoader.getInstance().invokeEntrypoints();
        StandInHost.openSoundDevice();
    }

    @Override
    public void join() {
        Minecraft client = Minecraft.getInstance();
        client.player = new LocalPlayer();
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(null, null, client));
    }

    @Override
    public void leave() {
        Minecraft client = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(null, client));
        client.player = null;
    }

    @Override
    public void tick() {
        Minecraft client = Minecraft.getInstance();
        client.runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(client));
        if (client.screen != null) {
            client.screen.tick();
        }
    }

    @Override
    public List<String> render() {
        Minecraft client = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, DeltaTracker.ZERO);
        }
        List<String> lines = new ArrayList<>();
        Screen screen = client.screen;
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) {
                lines.add(describe(widget));
            }
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        lines.addAll(graphics.texts());
        return lines;
    }

    private static String describe(AbstractWidget widget) {
        String bounds = widget.getX() + " " + widget.getY() + " " + widget.getWidth() + " " + widget.getHeight();
        if (widget instanceof EditBox box) {
            return "edit " + bounds + " " + box.getValue();
        }
        String line = "button " + bounds + " " + widget.getMessage().getString();
        return widget.active ? line : line + " (inactive)";
    }

    @Override
    public void pressKey(int keyCode) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.keyPressed(new KeyEvent(keyCode));
        } else {
            KeyMapping.click(keyCode);
        }
    }

    @Override
    public void click(double x, double y) {
        // A click is a drag that ends where it began, so the screen gets the press and the release
        // but no move.
        drag(x, y, x, y);
    }

    @Override
    public void scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.mouseScrolled(x, y, 0.0D, amount);
        }
    }

    /** The press, a move only when the mouse moved (as the game sends it), then the release. */
    @Override
    public void drag(double x1, double y1, double x2, double y2) {
        mouseX = x2;
        mouseY = y2;
        Minecraft client = Minecraft.getInstance();
        if (client.screen != null) {
            // Every press is sent as the left button and never as a double click.
            client.screen.mouseClicked(new MouseButtonEvent(x1, y1, 0), false);
        }
        if (client.screen != null && (x1 != x2 || y1 != y2)) {
            client.screen.mouseDragged(new MouseButtonEvent(x2, y2, 0), x2 - x1, y2 - y1);
        }
        if (client.screen != null) {
            client.screen.mouseReleased(new MouseButtonEvent(x2, y2, 0));
        }
    }

    @Override
    public void volume(float volume) {
        Minecraft.getInstance().options.recordsVolume = volume;
    }

    @Override
    public void type(String text) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
        }
    }

    @Override
    public void receive(byte[] frame) {
        ClientPlayNetworking.receive(CHANNEL, frame);
    }
}
