package me.brararo.zmusic.support;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.game.StandInHost;
import net.minecraft.client.main.Main;

/**
 * The game as a test drives it: the stand-in's own launcher, started once a JVM and joined to the
 * stand-in server, then fed input as the host feeds the player's lines.
 */
public final class Game {
    private static Main host;

    private Game() {
    }

    public static synchronized Main start() {
        if (host == null) {
            host = new Main();
            host.start();
            host.join();
        }
        return host;
    }

    /** Ticks the client until the condition holds; fails after the timeout. */
    public static void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms; shown:\n" + String.join("\n", host.render()));
            }
            host.tick();
            sleep(20);
        }
    }

    /** Ticks the client for the time given, then drops what the mod sent meanwhile. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end, ms + 1000);
        sent();
    }

    /** A server frame delivered, then the tick that runs its handling on the client thread. */
    public static void receive(byte[] frame) {
        host.receive(frame);
        host.tick();
    }

    public static void key(int keyCode) {
        host.pressKey(keyCode);
        host.tick();
    }

    /** Clicks the middle of the open screen's button or edit box whose line ends with the label. */
    public static void click(String label) {
        click(label, 0);
    }

    /** Clicks the nth (from 0) of the widgets whose line ends with the label. */
    public static void click(String label, int nth) {
        for (String line : host.render()) {
            String[] part = line.split(" ", 6);
            if ((part[0].equals("button") || part[0].equals("edit")) && part.length == 6
                    && (part[5].equals(label) || part[5].equals(label + " (inactive)")) && nth-- == 0) {
                host.click(Integer.parseInt(part[1]) + Integer.parseInt(part[3]) / 2.0,
                        Integer.parseInt(part[2]) + Integer.parseInt(part[4]) / 2.0);
                host.tick();
                return;
            }
        }
        throw new AssertionError("no widget " + label + " in:\n" + String.join("\n", host.render()));
    }

    /** A wheel turn at that point of the GUI; a negative amount turns it down. */
    public static void scroll(double x, double y, double amount) {
        host.scroll(x, y, amount);
        host.tick();
    }

    public static void drag(double x1, double y1, double x2, double y2) {
        host.drag(x1, y1, x2, y2);
        host.tick();
    }

    public static void leave() {
        host.leave();
        host.tick();
    }

    public static void join() {
        host.join();
        host.tick();
    }

    public static void type(String text) {
        host.type(text);
        host.tick();
    }

    /** What the frame shows (StandInHost.render's lines: widgets, then texts), joined. */
    public static String shown() {
        return String.join("\n", host.render());
    }

    /**
     * Frames sent to the server since the last call, read as the server reads them: the fields
     * but the trailing seq, joined by "|", e.g. "__direct__|DIRECT_STOP|0|null" for a room action.
     */
    public static List<String> sent() {
        synchronized (StandInHost.OUTBOX) {
            List<String> frames = StandInHost.OUTBOX.stream().map(Game::read).toList();
            StandInHost.OUTBOX.clear();
            return frames;
        }
    }

    private static String read(StandInHost.Frame frame) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame.data()));
        try {
            // Fields of room action (1), search request (2) and playlist action (3), seq left out.
            String fields = switch (in.readByte()) {
                case 1 -> "ssls";
                case 2 -> "ssi";
                case 3 -> "sssis";
                default -> "";
            };
            StringJoiner joined = new StringJoiner("|");
            for (char field : fields.toCharArray()) {
                joined.add(field == 'l' ? String.valueOf(in.readLong()) : field == 'i' ? String.valueOf(in.readInt()) : readString(in));
            }
            return joined.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int count = in.readInt();
        return count < 0 ? "null" : new String(in.readNBytes(count), StandardCharsets.UTF_8);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
