package net.fabricmc.loader.impl.game;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

/**
 * Stand-in of the game's client loop: the part that names no Minecraft type, shared by the
 * launchers of both Minecraft stand-ins. It opens the sound device, runs 20 ticks a second,
 * reads the player's input as lines, prints each frame the mod sends to the server and the text
 * drawn whenever it changes. Not part of the game.
 * <p>
 * Input lines: {@code key <code>} (GLFW key code, e.g. 85 = U, 89 = Y, 297 = F8, 256 = Esc,
 * 257 = Enter, 259 = Backspace), {@code click <x> <y>}, {@code scroll <x> <y> <amount>}
 * (negative = down), {@code drag <x1> <y1> <x2> <y2>}, {@code type <text>},
 * {@code volume <v>} (the music volume, 0.0 to 1.0), {@code frame <hex>} (a server frame on
 * zmusic:channel), {@code wait <ms>}, {@code join}, {@code leave}, {@code quit}. The end of the
 * input quits too.
 */
public abstract class StandInHost {
    /**
     * The stand-in server's side: every frame the mod sent, in order.
     */
    public static final List<Frame> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    private static boolean soundOpen;

    public record Frame(String channel, byte[] data) {
        @Override
        public String toString() {
            return channel + " " + HexFormat.of().formatHex(data);
        }
    }

    /**
     * The game's start, done once a JVM: creates the client, runs the mods' entrypoints through
     * the loader and opens the sound device.
     */
    public abstract void start();

    /** One client tick: queued tasks, tick events, keys and the open screen. */
    public abstract void tick();

    /**
     * Draws one frame (the HUD elements, then the open screen) and returns what it shows: first a
     * line a widget of the open screen ({@code button x y w h label}, with {@code (inactive)}
     * at the end when inactive, or {@code edit x y w h value}), then a line a text drawn
     * ({@code text x y string}).
     */
    public abstract List<String> render();

    public abstract void pressKey(int keyCode);

    public abstract void click(double x, double y);

    /** A wheel turn at that point: the open screen's scroll handler gets the vertical amount. */
    public abstract void scroll(double x, double y, double amount);

    /** A left press at the first point, a move to the second and the release there. */
    public abstract void drag(double x1, double y1, double x2, double y2);

    /** Sets the options' volume of the music the mod plays (its sound category); others stay 1.0. */
    public abstract void volume(float volume);

    public abstract void type(String text);

    /** Delivers a server frame on zmusic:channel to the registered receiver. */
    public abstract void receive(byte[] frame);

    /** Fires the connection events of joining a server. */
    public abstract void join();

    /** Fires the connection events of leaving a server. */
    public abstract void leave();

    /**
     * What the game's sound engine does at start: opens the default OpenAL device and makes a
     * context current for the whole process. With ALSOFT_DRIVERS=null OpenAL Soft plays into
     * nothing; with ALSOFT_CONF naming a wave-driver config it writes a WAV file.
     */
    public static synchronized void openSoundDevice() {
        if (soundOpen) {
            return;
        }
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("no OpenAL device");
        }
        ALCCapabilities caps = ALC.createCapabilities(device);
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(caps);
        soundOpen = true;
    }

    /**
     * What each launcher's main does: starts the game, joins the stand-in server and runs the
     * client loop on standard input and output (UTF-8, as screens and the HUD draw Chinese,
     * whatever the locale), then quits.
     */
    protected static void launch(StandInHost host) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        host.start();
        host.join();
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        System.exit(0);
    }

    /**
     * The client loop: input lines are read on their own thread and carried out between ticks;
     * a wait holds back the lines after it while the game goes on ticking.
     */
    public void run(BufferedReader input, PrintStream out) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = input.readLine()) != null; ) {
                    lines.add(line.strip());
                }
            } catch (IOException ignored) {
            }
            lines.add("quit");
        }, "StandIn-Input");
        reader.setDaemon(true);
        reader.start();

        long waitUntil = 0L;
        int printed = 0;
        List<String> shown = List.of();
        while (true) {
            long start = System.currentTimeMillis();
            while (start >= waitUntil && !lines.isEmpty()) {
                String line = lines.take();
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                switch (line.split(" ")[0]) {
                    case "key" -> pressKey(Integer.parseInt(arg.strip()));
                    case "click" -> {
                        double[] n = numbers(arg);
                        click(n[0], n[1]);
                    }
                    case "scroll" -> {
                        double[] n = numbers(arg);
                        scroll(n[0], n[1], n[2]);
                    }
                    case "drag" -> {
                        double[] n = numbers(arg);
                        drag(n[0], n[1], n[2], n[3]);
                    }
                    case "volume" -> volume(Float.parseFloat(arg.strip()));
                    case "type" -> type(arg);
                    case "frame" -> receive(HexFormat.of().parseHex(arg.replace(" ", "")));
                    case "wait" -> waitUntil = start + Long.parseLong(arg.strip());
                    case "join" -> join();
                    case "leave" -> leave();
                    case "quit" -> {
                        return;
                    }
                    default -> {
                        if (!line.isEmpty()) {
                            out.println("? " + line);
                        }
                    }
                }
            }
            tick();
            while (printed < OUTBOX.size()) {
                out.println("send " + OUTBOX.get(printed++));
            }
            List<String> drawn = render();
            if (!drawn.equals(shown)) {
                shown = drawn;
                out.println("--- drawn ---");
                drawn.forEach(out::println);
            }
            Thread.sleep(Math.max(0L, 50L - (System.currentTimeMillis() - start)));
        }
    }

    private static double[] numbers(String arg) {
        return Arrays.stream(arg.strip().split(" +")).mapToDouble(Double::parseDouble).toArray();
    }
}
