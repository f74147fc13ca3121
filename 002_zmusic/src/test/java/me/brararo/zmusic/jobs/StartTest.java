package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.ToastState;

import org.junit.jupiter.api.Test;

/**
 * Job 1, the start: the loader runs the entrypoints, which register the payload types, the
 * receiver, the HUD elements and the keys, enable ZMusic and, once joined, ask for a sync.
 */
class StartTest {
    @Test
    void startRegistersEverythingAndRequestsSyncAfterJoin() {
        Game.start();
        assertNotNull(ZMusic.getPlayer());
        assertNotNull(ZMusic.getSoundManager());

        List<String> sent = new ArrayList<>();
        Game.until(() -> {
            sent.addAll(Game.sent());
            return sent.contains("__sync__|REQUEST_SYNC|0|null");
        }, 3000);

        // The receiver is registered: a toast frame reaches its state holder, and the toast
        // overlay (a HUD element) draws it.
        Game.receive(Frame.op(3).b(0).s("test").s("你好").s(null).i(1).bytes());
        assertEquals("你好", ToastState.findLatestByCategory("test", 0L).message);
        assertTrue(Game.shown().contains("你好"), Game.shown());
    }
}
