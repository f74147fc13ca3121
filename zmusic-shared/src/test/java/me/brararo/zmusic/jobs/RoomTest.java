/*
 * Opens the lobby and lists two rooms, creates a public room and a passworded one, and joins the
 * open one. It then joins the locked one through its password prompt, first failing and then
 * entering the room screen, and sends that screen's actions. Finally it pages an eight-room list
 * with the wheel.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/**
 * Job 6: key Y opens the lobby, which lists, creates and joins rooms; a locked room asks for its
 * password; the room screen shows the room and sends its actions; the wheel pages the list.
 */
class RoomTest {
    @Test
    void lobbyPasswordAndRoomScreensDoTheirJobs() {
        Game.start();
        Game.idle(600);
        Game.key(89);
        // Opening the lobby asks for the room list at once.
        assertEquals(List.of("__lobby__|LIST_ROOMS|0|null"), Game.sent());
        // An op-6 list whose second int is the room count; each room has id, name, owner, member
        // count, locked flag and current song.
        Game.receive(Frame.op(6).i(1).i(2).s("r1").s("一号房").s("阿明").i(2).bool(false).s("晴天")
                .s("r2").s("秘密房").s("小红").i(1).bool(true).s(null).bytes());
        assertTrue(Game.shown().contains("[私人] 秘密房  [1人]  房主:小红"), Game.shown());

        Game.click("");
        Game.type(" MyRoom ");
        // The typed name is sent trimmed and lower-cased, as myroom.
        Game.click("创建歌房");
        Game.click("公开房");
        // After the 公开房 toggle, the empty-labelled box takes a password, which the second create
        // appends after a "|".
        Game.click("");
        Game.type("PW");
        Game.click("创建歌房");
        // The first row's 加入 joins the open room r1 with an empty password.
        Game.click("加入");
        assertEquals(List.of("__lobby__|CREATE_ROOM|0|myroom", "__lobby__|CREATE_ROOM|0|myroom|PW", "r1|JOIN_ROOM|0|"), Game.sent());

        Game.click("加入", 1);
        Game.type("pw");
        Game.click("加入");
        // Joining from the password prompt unsubscribes from the lobby list first, and the
        // password keeps its case.
        assertEquals(List.of("__lobby__|UNSUB_ROOMS|0|null", "r2|JOIN_ROOM|0|pw"), Game.sent());
        assertTrue(Game.shown().contains("正在加入中..."), Game.shown());
        Game.receive(Frame.op(3).b(2).s("join_room").s("密码错误").s(null).i(1).bytes());
        // The join_room toast with 密码错误 replaces the joining message.
        assertTrue(Game.shown().contains("密码错误") && !Game.shown().contains("正在加入中..."), Game.shown());

        Game.sleep(2);
        Game.click("加入");
        // The op-2 snapshot of r2, with two members and one queued song, opens the room screen.
        Game.receive(Frame.op(2).s("r2").s("秘密房").s("小红").bool(true).i(2).s("小红").s("阿明")
                .i(1).l(42).s("晴天").s("周杰伦").l(269000).s("阿明").bytes());
        String shown = Game.shown();
        assertTrue(shown.contains("- 阿明") && shown.contains("1. 晴天 - 周杰伦"), shown);

        Game.sent();
        Game.click("暂停/恢复");
        Game.click("下一首");
        Game.click("离开歌房");
        // Leaving the room also asks for the lobby list again.
        assertEquals(List.of("r2|TOGGLE_PAUSE|0|null", "r2|NEXT_TRACK|0|null", "r2|LEAVE_ROOM|0|null",
                "__lobby__|LIST_ROOMS|0|null"), Game.sent());

        // More rooms than rows: the wheel brings the last one into view.
        Frame rooms = Frame.op(6).i(2).i(8);
        for (int n = 1; n <= 8; n++) {
            rooms.s("r" + n).s("房间" + n).s("阿明").i(1).bool(false).s(null);
        }
        Game.receive(rooms.bytes());
        for (int i = 0; i < 4; i++) {
            Game.scroll(240, 160, -1);
        }
        // Four turns hide room 4 and show room 8.
        assertTrue(Game.shown().contains("[公开] 房间8") && !Game.shown().contains("房间4 "), Game.shown());
        // With room 4 gone and room 8 the fourth visible row, nth 3 is room 8's button.
        Game.click("加入", 3);
        assertEquals(List.of("r8|JOIN_ROOM|0|"), Game.sent());
    }
}
