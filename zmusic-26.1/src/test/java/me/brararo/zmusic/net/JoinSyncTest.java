package me.brararo.zmusic.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/**
 * The 26.1 build asks the server to resend its state shortly after joining.
 */
class JoinSyncTest {
    @Test
    void joinRequestsSync() {
        Game.start();
        List<String> sent = new ArrayList<>();
        Game.until(() -> sent.addAll(Game.sent()) && sent.contains("__sync__|REQUEST_SYNC|0|null"), 3000);
        assertTrue(sent.contains("__sync__|REQUEST_SYNC|0|null"));
    }
}
