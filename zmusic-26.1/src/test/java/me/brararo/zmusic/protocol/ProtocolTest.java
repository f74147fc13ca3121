/*
 * Checks the wire protocol both ways. Incoming frames built with Frame are received through the
 * game and must land in their state holders, while cut-short or invalid frames leave every holder
 * as it was. Outgoing room actions must equal a hand-built frame on the zmusic:ui channel.
 */
package me.brararo.zmusic.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.LyricState;
import me.brararo.zmusic.sync.MusicSyncState;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.ToastState;
import me.brararo.zmusic.sync.TrackMetaState;

import net.fabricmc.loader.impl.game.StandInHost;

import org.junit.jupiter.api.Test;

class ProtocolTest {
    /**
     * Track meta for room1, song 5, with one lyric line at 1 s and a duration of 90000 ms.
     */
    private static final byte[] META = Frame.op(4).s("room1").l(5).s("Song").s("Artist").s(null)
            .s("[00:01]一").s(null).l(90_000).bytes();

    @Test
    void framesReachTheirStateHoldersAndBadOnesChangeNothing() {
        Game.start();
        Game.receive(Frame.op(1).s("room1").l(5).s("http://127.0.0.1:9/a.mp3").bool(true)
                .l(1_000).l(90_000).l(123L).l(3).bytes());
        PlaybackStateModel state = MusicSyncState.getCurrent();
        assertEquals("room1|5|http://127.0.0.1:9/a.mp3|true|1000|90000|123|3", state.roomId + "|" + state.songId
                + "|" + state.audioUrl + "|" + state.paused + "|" + state.positionMs + "|" + state.durationMs
                + "|" + state.serverEpochMs + "|" + state.seq);

        Game.receive(META);
        TrackMetaModel meta = TrackMetaState.getCurrent();
        assertEquals("Song", meta.title);
        // The same frame missing its last 3 bytes must be dropped.
        Game.receive(Arrays.copyOf(META, META.length - 3));
        // A snapshot with an empty room id and a count of -1 must be dropped.
        Game.receive(Frame.op(2).s("").s(null).s(null).bool(false).i(-1).bytes());
        // A state frame that ends after its URL must be dropped.
        Game.receive(Frame.op(1).s("room1").l(6).s("x").bytes());
        assertSame(meta, TrackMetaState.getCurrent());
        assertSame(state, MusicSyncState.getCurrent());
        // The lyric timeline from META survives the three dropped frames.
        assertFalse(LyricState.getTimeline().getLines().isEmpty());

        // A snapshot for room1 with one member and one queue item.
        Game.receive(Frame.op(2).s("room1").s("R").s("host").bool(true).i(1).s("ann")
                .i(1).l(7).s("T").s("A").l(60_000).s("bob").bytes());
        RoomSnapshotModel.QueueItemModel item = RoomSnapshotState.getCurrent().queue.get(0);
        assertEquals("ann|7|T|A|60000|bob", RoomSnapshotState.getCurrent().members.get(0) + "|" + item.songId
                + "|" + item.title + "|" + item.artist + "|" + item.durationMs + "|" + item.requesterName);
        // A snapshot for the same room leaves the track meta untouched.
        assertSame(meta, TrackMetaState.getCurrent());

        // A blank but non-empty room id is accepted, unlike the empty one above; a different room
        // with no members or queue clears meta, sync state and lyrics.
        Game.receive(Frame.op(2).s(" ").s(null).s(null).bool(false).i(0).i(0).bytes());
        assertEquals(" ", RoomSnapshotState.getCurrent().roomId);
        assertNull(TrackMetaState.getCurrent());
        assertNull(MusicSyncState.getCurrent());
        assertTrue(LyricState.getTimeline().getLines().isEmpty());

        // Op 3 with level byte 2, category room, message, sub-message and sequence number 9.
        Game.receive(Frame.op(3).b(2).s("room").s("满了").s("sub").i(9).bytes());
        ToastState.Entry toast = ToastState.findLatestByCategory("room", 0L);
        assertEquals("2|满了|sub|9", toast.level + "|" + toast.message + "|" + toast.subMessage + "|" + toast.seq);
    }

    @Test
    void roomActionGoesOutInTheWireFormatWithAFreshSeq() {
        Game.start();
        UiChannelSender.sendRoomAction("room1", "SKIP", 42L, "为什么");
        byte[] first = last();
        // The sequence number is the frame's last 4 bytes, read big-endian as ByteBuffer does by
        // default.
        int seq = ByteBuffer.wrap(first, first.length - 4, 4).getInt();
        assertArrayEquals(Frame.op(1).s("room1").s("SKIP").l(42).s("为什么").i(seq).bytes(), first);
        // The two-argument form sends 0 and null for the last two fields, and the sequence number
        // goes up by one.
        UiChannelSender.sendRoomAction("room1", "SKIP");
        assertArrayEquals(Frame.op(1).s("room1").s("SKIP").l(0).s(null).i(seq + 1).bytes(), last());
    }

    private static byte[] last() {
        // The newest outgoing frame must be on the zmusic:ui channel.
        StandInHost.Frame frame = StandInHost.OUTBOX.get(StandInHost.OUTBOX.size() - 1);
        assertEquals("zmusic:ui", frame.channel());
        return frame.data();
    }
}
