// Stand-in of Minecraft 1.21.11's launcher (net.minecraft.client.main.Main), not the game.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.game.StandInHost;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * The 1.21.11 half of the stand-in host: what the shared loop in {@link StandInHost} does, done
 * on the intermediary-named client, the same as the 26.1 launcher. One client a JVM; the mouse is
 * where the last click was. Each frame draws the HUD elements, then the open screen.
 */
public class Main extends StandInHost {
    private static final class_2960 CHANNEL = class_2960.method_60655("zmusic", "channel");
    private static final class_9779 DELTA_TRACKER = new class_9779() {
    };
    private static final PacketSender SENDER = new PacketSender() {
    };

    private static class_310 client;
    private static class_634 connection;

    private double mouseX = -1;
    private double mouseY = -1;

    public Main() {
    }

    public static void main(String[] args) throws Exception {
        // Screens and the HUD draw Chinese: print UTF-8 whatever the locale.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        Main main = new Main();
        main.start();
        main.join();
        main.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        System.exit(0);
    }

    @Override
    public void start() {
        synchronized (Main.class) {
            if (client != null) {
                return;
            }
            client = new class_310();
            FabricLoader.getInstance().invokeEntrypoints();
            StandInHost.openSoundDevice();
        }
    }

    @Override
    public void tick() {
        client.runQueuedTasks();
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(client));
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25393();
        }
    }

    @Override
    public List<String> render() {
        class_332 context = new class_332();
        for (HudElement element : HudElementRegistry.elements()) {
            element.render(context, DELTA_TRACKER);
        }
        List<String> lines = new ArrayList<>();
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25394(context, (int) this.mouseX, (int) this.mouseY, 0.0F);
            for (class_339 widget : screen.widgets()) {
                lines.add(widget.describe());
            }
        }
        for (class_332.DrawnText text : context.texts()) {
            lines.add(text.toString());
        }
        return lines;
    }

    @Override
    public void pressKey(int keyCode) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.keyPressed(keyCode);
        } else {
            class_304.click(keyCode);
        }
    }

    @Override
    public void click(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25402(new class_11909(x, y, 0), false);
        }
        // The release goes to the screen open by then, as in the game.
        screen = client.field_1755;
        if (screen != null) {
            screen.method_25406(new class_11909(x, y, 0));
        }
    }

    @Override
    public void type(String text) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            text.codePoints().forEach(screen::charTyped);
        }
    }

    @Override
    public void receive(byte[] frame) {
        if (!ClientPlayNetworking.deliver(CHANNEL, frame, client)) {
            System.err.println("[stand-in] no codec or receiver for " + CHANNEL + ", frame dropped");
        }
    }

    @Override
    public void join() {
        connection = new class_634();
        client.field_1724 = new class_746();
        class_634 joined = connection;
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(joined, SENDER, client));
    }

    @Override
    public void leave() {
        class_634 left = connection != null ? connection : new class_634();
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(left, client));
        connection = null;
        client.field_1724 = null;
    }
}
