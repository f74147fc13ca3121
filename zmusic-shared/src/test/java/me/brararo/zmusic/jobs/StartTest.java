package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.ToastState;

import org.junit.jupiter.api.Test;

/**
 * Job 1, the start: the loader runs the entrypoints, which register the payload types, the
 * receiver, the HUD elements and the three keys, and enable ZMusic.
 */
class StartTest {
    @Test
    void startRegistersReceiverHudAndKeys() {
        Game.start();
        assertNotNull(ZMusic.getPlayer());
        assertNotNull(ZMusic.getSoundManager());

        // A toast frame reaches its state holder through the receiver, and the toast overlay draws it.
        Game.receive(Frame.op(3).b(0).s("test").s("你好").s(null).i(1).bytes());
        assertEquals("你好", ToastState.findLatestByCategory("test", 0L).message);
        assertTrue(Game.shown().contains("你好"), Game.shown());

        Game.key(85);
        assertTrue(Game.shown().contains(" 点歌"), Game.shown());
        Game.key(256);
        Game.key(89);
        assertTrue(Game.shown().contains(" 创建歌房"), Game.shown());
        Game.key(256);
        Game.key(297);
        assertTrue(Game.shown().contains("button "), Game.shown());
    }
}
