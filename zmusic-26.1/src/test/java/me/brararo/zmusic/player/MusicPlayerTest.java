/*
 * Runs the real player against a local HTTP server that serves a looped MP3, a redirect to it and
 * a 404. Setup starts the game and polls until about 3.7 s have passed before any test runs. Tests
 * steer playback either through op-1 state frames or by calling the player directly, then poll
 * until it plays or stops.
 */
package me.brararo.zmusic.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MusicPlayerTest {
    private static HttpServer server;
    private static String base;
    /**
     * Sequence number for state frames; starts at 1 and goes up with each one sent.
     */
    private static long seq = 1;

    @BeforeAll
    static void start() throws Exception {
        byte[] tone;
        try (InputStream in = MusicPlayerTest.class.getResourceAsStream("/tone.mp3")) {
            tone = in.readAllBytes();
        }
        // Forty copies of the tone back to back give a longer MP3 to stream.
        byte[] looped = new byte[tone.length * 40];
        for (int i = 0; i < 40; i++) {
            System.arraycopy(tone, 0, looped, i * tone.length, tone.length);
        }
        // Port 0 lets the system pick a free port; base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.mp3", ex -> answer(ex, 200, looped));
        // /go answers 302 to /tone.mp3, so the requested and resolved URLs differ.
        server.createContext("/go", ex -> {
            ex.getResponseHeaders().add("Location", "/tone.mp3");
            answer(ex, 302, new byte[0]);
        });
        server.createContext("/missing", ex -> answer(ex, 404, new byte[0]));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Game.start();
        long settled = System.currentTimeMillis() + 3_700;
        Game.until(() -> System.currentTimeMillis() > settled, 5_000);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void playbackStatesPlayPauseResumeAndStop() {
        MusicPlayer player = ZMusic.getPlayer();
        state(base + "/go", false);
        Game.until(player::isPlay, 5_000);
        assertEquals(base + "/go", player.getRequestedUrl());
        assertEquals(base + "/tone.mp3", player.getResolvedUrl());

        // A paused state stops playback at once; the URL stays requested, so the player counts as
        // paused-like.
        state(base + "/go", true);
        assertFalse(player.isPlay());
        assertTrue(player.isPausedLike());

        state(base + "/go", false);
        Game.until(player::isPlay, 5_000);

        // A null URL stops playback.
        state(null, false);
        assertFalse(player.isPlay());
    }

    @Test
    void reloadIsSuppressedInItsWindowAndAMissingUrlEndsPausedLike() {
        MusicPlayer player = ZMusic.getPlayer();
        player.setMusic(base + "/go");
        Game.until(player::isPlay, 5_000);
        // With the deadline a minute ahead, setReload returns without restarting, so the resolved
        // URL stays set.
        ZMusic.suppressReloadUntil = System.currentTimeMillis() + 60_000;
        player.setReload();
        assertTrue(player.isPlay());
        assertEquals(base + "/tone.mp3", player.getResolvedUrl());
        // A deadline of 0 lies in the past, so the reload restarts the stream and the resolved URL
        // is null until it reconnects.
        ZMusic.suppressReloadUntil = 0;
        player.setReload();
        assertNull(player.getResolvedUrl());
        Game.until(player::isPlay, 5_000);

        // The 404 makes the stream fail and end done, which counts as paused-like with no resolved
        // URL.
        player.setMusic(base + "/missing");
        Game.until(player::isPausedLike, 5_000);
        assertFalse(player.isPlay());
        assertNull(player.getResolvedUrl());
    }

    private static void state(String url, boolean paused) {
        // Op 1 carries room, song id, URL, paused, position, duration, server time and sequence
        // number, in that order.
        Game.receive(Frame.op(1).s("r").l(8).s(url).bool(paused).l(0).l(60_000)
                .l(System.currentTimeMillis()).l(seq++).bytes());
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        // Length -1 tells HttpServer there is no response body.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
