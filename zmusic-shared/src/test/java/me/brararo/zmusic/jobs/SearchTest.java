/*
 * Searches from the main screen, directly and then inside room r1, and checks the search frames
 * and the play, queue and request actions sent for the one result.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/** Job 3: the search screen sends the keyword, lists the result and plays, queues or requests a song. */
class SearchTest {
    private static byte[] result(String roomId) {
        // An op-5 result frame for the room id and keyword, holding one song with id 42, which the
        // actions send as -id:42.
        return Frame.op(5).s(roomId).s("晴天").i(1).i(1).l(42).s("晴天").s("周杰伦").bytes();
    }

    /**
     * Opens the main screen, goes to 点歌, types into the edit box and presses 搜索.
     */
    private static void search(String keyword) {
        Game.key(85);
        Game.click("点歌");
        Game.click("");
        Game.type(keyword);
        Game.click("搜索");
    }

    @Test
    void searchesAndActsOnTheResultDirectlyOrInARoom() {
        Game.start();
        Game.idle(600);
        search("");
        // An empty keyword sends no frame.
        assertEquals(List.of(), Game.sent());
        Game.click("");
        Game.type(" 晴天 ");
        Game.click("搜索");
        // The keyword is sent trimmed, with 50 as the third field.
        assertEquals(List.of("__direct__|晴天|50"), Game.sent());

        Game.receive(result("__direct__"));
        assertTrue(Game.shown().contains("1. 晴天 - 周杰伦"), Game.shown());
        Game.click("播放");
        // ➕ appends the result to the direct queue instead of playing it.
        Game.click("➕");
        assertEquals(List.of("__direct__|DIRECT_PLAY|0|-id:42", "__direct__|DIRECT_QUEUE_APPEND|0|-id:42"), Game.sent());

        Game.key(256);
        // Puts room r1 in place, so the next search goes out under r1.
        Game.receive(Frame.op(2).s("r1").s("一号房").s("阿明").bool(false).i(0).i(0).bytes());
        search("晴天");
        assertEquals(List.of("r1|晴天|50"), Game.sent());
        Game.receive(result("r1"));
        // In a room, the result row's 点歌 requests the song for the room with ADD_SONG.
        Game.click("点歌");
        assertEquals(List.of("r1|ADD_SONG|0|-id:42"), Game.sent());
    }
}
