package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/** Job 7: the HUD draws the track, its time and the current lyric line; a toast draws its two lines. */
class HudJobTest {
    @Test
    void hudDrawsTrackTimeLyricAndToast() {
        Game.start();
        Game.idle(600);
        Game.receive(Frame.op(1).s("__direct__").l(7).s("http://127.0.0.1:9/a.mp3").bool(true)
                .l(65000).l(200000).l(System.currentTimeMillis()).l(1).bytes());
        Game.receive(Frame.op(4).s("__direct__").l(7).s("晴天").s("周杰伦").s(null)
                .s("[ti:晴天]\n[00:30.00]故事的小黄花\n[01:00.50][02:00]从出生那年就飘着\n[01:10]童年的荡秋千").s(null).l(200000).bytes());
        String shown = Game.shown();
        assertTrue(shown.contains(" 晴天\n") && shown.contains("周杰伦") && shown.contains("01:05 / 03:20")
                && shown.contains("从出生那年就飘着"), shown);
        assertFalse(shown.contains("童年的荡秋千"), shown);
        // Half the line is played: its first characters are drawn again in the highlight's clip.
        assertTrue(shown.lines().anyMatch(l -> l.endsWith(" 从")) && shown.lines().noneMatch(l -> l.endsWith(" 着")), shown);

        Game.receive(Frame.op(3).b(1).s("queue").s("已加入队列").s("晴天 - 周杰伦").i(2).bytes());
        assertTrue(Game.shown().contains("已加入队列") && Game.shown().contains("晴天 - 周杰伦"), Game.shown());
    }
}
