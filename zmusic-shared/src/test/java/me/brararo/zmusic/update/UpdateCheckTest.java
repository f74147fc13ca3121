/*
 * Checks the update check against a local HTTP server that mimics two project version endpoints.
 * start binds the server, registers a handler that records the request query and returns a version
 * list, and a handler that always fails. It then points the checker at that server before any test
 * runs. One test waits for the update toast the game start produces and inspects the recorded
 * query; the other checks version ordering and a failed request.
 */
package me.brararo.zmusic.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.ToastState;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs in both builds: the update check the start schedules, and the rules it rests on.
 */
class UpdateCheckTest {
    private static HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private static volatile String query;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the OS pick a free port; the chosen one is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/project/zmusic/version", ex -> {
            query = ex.getRequestURI().getQuery();
            answer(ex, 200, "[{\"version_number\":\"4.0.10\"},{\"version_number\":\"4.0.9\"}]");
        });
        server.createContext("/v2/project/broken/version", ex -> answer(ex, 500, "oops"));
        server.start();
        // The base URL ends in /v2, so the project paths the checker appends land on the contexts
        // above.
        System.setProperty("zmusic.modrinth.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void newerVersionPushesTheUpdateToast() {
        Game.start();
        // Polls for the toast for up to 15000 ms, since the check runs after start returns.
        Game.until(() -> ToastState.findLatestByCategory("zmusic:update", 0L) != null, 15_000);
        assertTrue(ToastState.findLatestByCategory("zmusic:update", 0L).message.contains("4.0.10"));
        // Each build asks for the running game's version: 26.1 or 1.21.11, as its stand-in says.
        String game = FabricLoader.getInstance().getModContainer("minecraft").orElseThrow().getMetadata().getVersion().getFriendlyString();
        // Splitting on & and comparing sets ignores parameter order but demands exactly these two
        // parameters.
        assertEquals(Set.of("loaders=[\"fabric\"]", "game_versions=[\"" + game + "\"]"), Set.of(query.split("&")));
    }

    @Test
    void versionRulesAndAFailedCheck() {
        assertTrue(ModrinthUpdateChecker.isNewer("4.0.10", "4.0.9"));
        assertFalse(ModrinthUpdateChecker.isNewer("4.0.9", "4.0.10"));
        assertFalse(ModrinthUpdateChecker.isNewer("4.0.0", "4.0.0"));
        // Per these cases, text after - or + does not affect ordering, and a missing trailing part
        // acts like 0.
        assertTrue(ModrinthUpdateChecker.isNewer("4.1.0-beta", "4.0.9"));
        assertFalse(ModrinthUpdateChecker.isNewer("4.0.0+mc26.1", "4.0.0"));
        assertFalse(ModrinthUpdateChecker.isNewer("4.0", "4.0.0"));
        assertTrue(ModrinthUpdateChecker.isNewer("4.0.1", "4.0"));

        // The "broken" project hits the context that always answers 500.
        ModrinthUpdateChecker.Result result = ModrinthUpdateChecker.check("broken", "fabric", "26.1", "test");
        assertFalse(result.ok);
        assertEquals("HTTP 500", result.error);
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        // The declared length must be the byte count, which can differ from the character count.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
