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

    /** Where the mouse is: where it last clicked. */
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
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        Minecraft client = Minecraft.getInstance();
        if (client.screen != null) {
            client.screen.mouseClicked(event, false);
        }
        if (client.screen != null) {
            client.screen.mouseReleased(event);
        }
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
