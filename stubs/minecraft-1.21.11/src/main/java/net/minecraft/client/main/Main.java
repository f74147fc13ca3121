// Stand-in of Minecraft 1.21.11's launcher (net.minecraft.client.main.Main), not the game.
package net.minecraft.client.main;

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
 * where the last click, wheel turn or drag left it. Each frame draws the HUD elements, then the
 * open screen.
 */
public class Main extends StandInHost {
    private static final class_2960 CHANNEL = class_2960.method_60655("zmusic", "channel");
    private static final class_9779 DELTA_TRACKER = new class_9779() {
    };
    private static final PacketSender SENDER = new PacketSender() {
    };

    private static class_634 connection;

    private double mouseX = -1;
    private double mouseY = -1;

    public Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // The game's main reads its command-line options and starts the client; this one ignores
        // args and hands a new launcher to the shared host loop.
        launch(new Main());
    }

    @Override
    public void start() {
        synchronized (Main.class) {
            if (class_310.method_1551() != null) {
                return;
            }
            new class_310();
            FabricLoader.getInstance().invokeEntrypoints();
            StandInHost.openSoundDevice();
        }
    }

    @Override
    public void tick() {
        class_310 client = class_310.method_1551();
        client.runQueuedTasks();
        // END_CLIENT_TICK fires here before the open screen ticks, whereas in the game Fabric
        // fires it at the very end of the client tick, after the screen's tick.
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
        class_437 screen = class_310.method_1551().field_1755;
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
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) {
            screen.keyPressed(keyCode);
        } else {
            class_304.click(keyCode);
        }
    }

    @Override
    public void click(double x, double y) {
        drag(x, y, x, y);
    }

    @Override
    public void scroll(double x, double y, double amount) {
        this.mouseX = x;
        this.mouseY = y;
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) {
            // Only the vertical turn is passed on; the horizontal amount is always zero here,
            // where the game also passes the wheel's sideways scroll.
            screen.method_25401(x, y, 0.0D, amount);
        }
    }

    /** The press, a move only when the mouse moved (as the game sends it), then the release. */
    @Override
    public void drag(double x1, double y1, double x2, double y2) {
        class_310 client = class_310.method_1551();
        this.mouseX = x2;
        this.mouseY = y2;
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25402(new class_11909(x1, y1, 0), false);
        }
        // The move and the release go to the screen open by then, as in the game.
        screen = client.field_1755;
        if (screen != null && (x1 != x2 || y1 != y2)) {
            screen.method_25403(new class_11909(x2, y2, 0), x2 - x1, y2 - y1);
        }
        screen = client.field_1755;
        if (screen != null) {
            screen.method_25406(new class_11909(x2, y2, 0));
        }
    }

    @Override
    public void volume(float volume) {
        class_310.method_1551().field_1690.recordsVolume = volume;
    }

    @Override
    public void type(String text) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) {
            text.codePoints().forEach(screen::charTyped);
        }
    }

    @Override
    public void receive(byte[] frame) {
        if (!ClientPlayNetworking.deliver(CHANNEL, frame, class_310.method_1551())) {
            System.err.println("[stand-in] no codec or receiver for " + CHANNEL + ", frame dropped");
        }
    }

    @Override
    public void join() {
        class_310 client = class_310.method_1551();
        connection = new class_634();
        client.field_1724 = new class_746();
        class_634 joined = connection;
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(joined, SENDER, client));
    }

    @Override
    public void leave() {
        class_310 client = class_310.method_1551();
        class_634 left = connection != null ? connection : new class_634();
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(left, client));
        connection = null;
        client.field_1724 = null;
    }
}
