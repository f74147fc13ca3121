/*
 * Drives the main screen with paused playback, first direct and then in room r1, and checks which
 * action frames its buttons and progress-bar click send. A second test serves a cover from a local
 * HTTP server, then a 404 cover, and checks the placeholder labels and the request count.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import org.junit.jupiter.api.Test;

/** Job 2: key U opens the main screen, whose buttons act on direct playback or on the room. */
class MainScreenTest {
    private static byte[] pausedPlayback(String roomId) {
        // An op-1 playback frame with the pause flag set, at 1000 ms into a 60000 ms track.
        return Frame.op(1).s(roomId).l(7).s("http://127.0.0.1:9/a.mp3").bool(true)
                .l(1000).l(60000).l(System.currentTimeMillis()).l(1).bytes();
    }

    /** Clicks the left end of the progress bar, which lies 16 px above its time label. */
    private static void clickBarStart() {
        String label = Game.shown().lines().filter(l -> l.contains(" 进度: ")).findFirst().orElseThrow();
        // In the rendered line, part[1] and part[2] are the label's x and y.
        String[] part = label.split(" ");
        // Game has no click by coordinates, so Game.start() is used only to get the running host
        // for a raw click.
        Game.start().click(Integer.parseInt(part[1]), Integer.parseInt(part[2]) - 11);
        Game.start().tick();
    }

    @Test
    void buttonsSendDirectOrRoomActionsAndOpenScreens() {
        Game.start();
        Game.idle(600);
        Game.key(85);
        // With no playback frame yet, the pause button is drawn inactive.
        assertTrue(Game.shown().contains("暂停 (inactive)"), Game.shown());

        Game.receive(pausedPlayback("__direct__"));
        // An op-9 queue frame with one entry, which gives the 队列(1) button used below.
        Game.receive(Frame.op(9).b(0).i(0).i(1).s("晴天").s("周杰伦").s(null).bytes());
        Game.click("继续");
        Game.click("下一首");
        Game.click("停止");
        clickBarStart();
        // Each string is room id, action, long field and extra; clicking the bar's left end seeks
        // to 0.
        assertEquals(List.of("__direct__|DIRECT_TOGGLE_PAUSE|0|null", "__direct__|DIRECT_PLAYLIST_NEXT|0|null",
                "__direct__|DIRECT_STOP|0|null", "__direct__|DIRECT_SEEK_TO|0|null"), Game.sent());

        Game.click("队列(1)");
        assertTrue(Game.shown().contains("清空队列"), Game.shown());
        // Key 256 leaves the queue screen, so the main screen's 歌单 button can be clicked.
        Game.key(256);
        Game.click("歌单");
        assertTrue(Game.shown().contains("点歌姬歌单库"), Game.shown());
        Game.click("返回");

        Game.receive(Frame.op(2).s("r1").s("一号房").s("阿明").bool(false).i(0).i(0).bytes());
        Game.receive(pausedPlayback("r1"));
        // Clears the outbox, so the assert below sees only the four clicks.
        Game.sent();
        Game.click("继续");
        Game.click("下一首");
        Game.click("离开歌房");
        clickBarStart();
        // In a room, the same buttons send room actions without the DIRECT_ prefix, and stop
        // becomes 离开歌房.
        assertEquals(List.of("r1|TOGGLE_PAUSE|0|null", "r1|NEXT_TRACK|0|null", "r1|LEAVE_ROOM|0|null",
                "r1|SEEK_TO|0|null"), Game.sent());
    }

    @Test
    void coverOfTheTrackIsDownloadedAndDrawn() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back for the cover URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        // Counts requests for the failing cover, to check that it is not asked for again.
        AtomicInteger missing = new AtomicInteger();
        server.createContext("/missing.png", ex -> {
            missing.incrementAndGet();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        Game.start();
        // No room: a snapshot with a blank room id, as the other test may have joined one.
        Game.receive(Frame.op(2).s("").s(null).s(null).bool(false).i(0).i(0).bytes());
        Game.key(85);
        Game.receive(Frame.op(4).s("__direct__").l(7).s("晴天").s("周杰伦")
                .s("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png").s(null).s(null).l(60000).bytes());
        assertTrue(Game.shown().contains(" 晴天"), Game.shown());
        // Waits until neither the 封面 nor the 加载中 placeholder shows, which means the downloaded
        // image is drawn.
        Game.until(() -> Game.shown().lines().noneMatch(l -> l.endsWith(" 封面") || l.endsWith(" 加载中")), 5000);

        // The next track's cover fails: the last track's goes, and the failed one is not asked
        // for again within the cooldown.
        Game.receive(Frame.op(4).s("__direct__").l(8).s("稻香").s("周杰伦")
                .s("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png").s(null).s(null).l(60000).bytes());
        // The 封面 placeholder coming back means the previous track's cover was dropped.
        Game.until(() -> Game.shown().lines().anyMatch(l -> l.endsWith(" 封面")), 5000);
        Game.idle(500);
        // After 500 ms more of ticks, the 404 path has still been hit only once.
        assertEquals(1, missing.get());
        server.stop(0);
    }
}
