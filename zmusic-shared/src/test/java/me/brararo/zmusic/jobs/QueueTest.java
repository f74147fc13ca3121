/*
 * Shows a two-song direct queue on the queue screen, then clicks play-at, remove, clear and the
 * mode button twice, and checks the frames sent.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/** Job 5: the queue screen shows the direct queue, plays at and removes a row, clears and cycles the mode. */
class QueueTest {
    /**
     * An op-9 queue frame: mode byte, current index 0, two title and singer pairs, and the
     * playlist name.
     */
    private static byte[] queue(int mode) {
        return Frame.op(9).b(mode).i(0).i(2).s("晴天").s("周杰伦").s("稻香").s("周杰伦").s("周末歌单").bytes();
    }

    @Test
    void queueScreenShowsTheQueueAndSendsItsActions() {
        Game.start();
        Game.idle(600);
        Game.receive(queue(0));
        Game.key(85);
        Game.click("队列(2)");
        String shown = Game.shown();
        assertTrue(shown.contains("周末歌单  ·  共 2 首") && shown.contains("♪ 晴天 - 周杰伦")
                && shown.contains("2. 稻香 - 周杰伦"), shown);

        // nth 1 is the second row, so play-at and remove both carry index 1.
        Game.click("▶", 1);
        Game.click("✕", 1);
        Game.click("清空队列");
        // In mode 0 the button reads 顺序播放 and sends loop_all, the next mode.
        Game.click("模式: 顺序播放");
        Game.receive(queue(3));
        // After the mode-3 frame the button reads 单曲循环, and the cycle wraps around to normal.
        Game.click("模式: 单曲循环");
        assertEquals(List.of("__direct__|DIRECT_QUEUE_PLAY_AT|1|null", "__direct__|DIRECT_QUEUE_REMOVE|1|null",
                "__direct__|DIRECT_QUEUE_CLEAR|0|null", "__direct__|DIRECT_PLAYLIST_TYPE|0|loop_all",
                "__direct__|DIRECT_PLAYLIST_TYPE|0|normal"), Game.sent());
    }
}
