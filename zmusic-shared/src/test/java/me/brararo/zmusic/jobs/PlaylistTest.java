package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/** Job 4: the playlist home lists, imports, deletes and opens playlists; the detail screen acts on one. */
class PlaylistTest {
    @Test
    void homeAndDetailScreensSendTheirPlaylistActions() {
        Game.start();
        Game.idle(600);
        Game.key(85);
        Game.click("歌单");
        assertEquals(List.of("LIST_PERSONAL|netease|null|0|null"), Game.sent());
        Game.receive(Frame.op(7).s("personal").s("netease").i(1).s("p0").s("旧歌单").i(2).bool(false).bytes());
        // A refreshed directory of the same size: the row buttons act on its items.
        Game.receive(Frame.op(7).s("personal").s("netease").i(1).s("p1").s("我的歌单").i(3).bool(false).bytes());
        assertTrue(Game.shown().contains("1. 我的歌单  (共3首)"), Game.shown());

        Game.click("");
        Game.type(" 12345 ");
        Game.click("导入个人");
        Game.click("删除");
        Game.click("查看");
        assertEquals(List.of("IMPORT_PERSONAL|netease|null|0|12345", "DELETE_PERSONAL|netease|p1|0|null",
                "DETAIL_PERSONAL|netease|p1|0|null"), Game.sent());

        Game.receive(Frame.op(8).s("p1").bool(false).s("我的歌单").i(1).i(0).i(20)
                .i(1).i(1).s("s9").s("稻香").s("周杰伦").l(185).bytes());
        assertTrue(Game.shown().contains("1. 稻香 - 周杰伦 [03:05]"), Game.shown());
        Game.click("点播");
        Game.click("播放此歌单");
        Game.click("随机");
        Game.click("");
        Game.type("2");
        Game.click("跳转");
        assertEquals(List.of("__direct__|DIRECT_PLAY|0|-id:s9", "__direct__|DIRECT_PLAYLIST_PLAY|0|netease|p1|personal|self",
                "__direct__|DIRECT_PLAYLIST_TYPE|0|random", "__direct__|DIRECT_PLAYLIST_JUMP|0|2"), Game.sent());

        // Scrolled to its end, the list asks for the page of its last row, whose rows get buttons.
        Game.receive(Frame.op(8).s("p1").bool(false).s("我的歌单").i(45).i(0).i(20).i(0).bytes());
        Game.drag(452, 100, 452, 224);
        assertEquals(List.of("DETAIL_PERSONAL|netease|p1|2|null"), Game.sent());
        Frame page = Frame.op(8).s("p1").bool(false).s("我的歌单").i(45).i(2).i(20).i(5);
        for (int n = 41; n <= 45; n++) {
            page.i(n).s("s" + n).s("歌" + n).s("周杰伦").l(185);
        }
        Game.receive(page.bytes());
        Game.click("点播", 4);
        assertEquals(List.of("__direct__|DIRECT_PLAY|0|-id:s45"), Game.sent());
    }
}
