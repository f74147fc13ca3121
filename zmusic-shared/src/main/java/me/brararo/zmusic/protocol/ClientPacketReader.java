package me.brararo.zmusic.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Decodes the frames the server sends on {@code zmusic:channel}.
 *
 * <p>Wire format, both directions: a frame is one opcode byte, then the model's fields in
 * declaration order, big-endian as {@link java.io.DataOutputStream} writes them: byte 1 byte,
 * boolean 1 byte (0/1), int 4, long 8. A String is an int byte count, then that many UTF-8 bytes;
 * count -1 is null. A List is an int count, then each element's fields in order (a
 * {@code List<String>} element is a String). {@code [..]} below marks a list element's fields.
 *
 * <p>Server to client:
 * <ul>
 * <li>1 PlaybackState: String roomId, long songId, String audioUrl, boolean paused,
 *     long positionMs, long durationMs, long serverEpochMs, long seq</li>
 * <li>2 RoomSnapshot: String roomId, String roomName, String hostName, boolean locked,
 *     List members [String], List queue [long songId, String title, String artist,
 *     long durationMs, String requesterName]</li>
 * <li>3 Toast: byte level (0 info, 1 warn, 2 error), String category, String message,
 *     String subMessage, int seq</li>
 * <li>4 TrackMeta: String roomId, long songId, String title, String artist, String coverUrl,
 *     String lyric, String lyricTr, long durationMs</li>
 * <li>5 SearchResult: String roomId, String keyword, int seq,
 *     List items [long songId, String title, String artist]</li>
 * <li>6 RoomDirectory: int seq, List rooms [String roomId, String roomName, String hostName,
 *     int memberCount, boolean locked, String currentSongTitle]</li>
 * <li>7 PlaylistDirectory: String scope, String platform,
 *     List items [String id, String name, int songs, boolean global]</li>
 * <li>8 PlaylistDetail: String id, boolean global, String name, int songs, int page (0-based),
 *     int pageSize, List items [int index, String id, String name, String singer,
 *     long time (seconds)]</li>
 * <li>9 DirectQueueSnapshot: byte mode (0 normal, 1 loop_all, 2 random, 3 single),
 *     int currentIndex (0-based), List items [String title, String artist],
 *     String playlistName</li>
 * </ul>
 * Client to server frames are listed in {@link ClientPacketWriter}. Room ids are the exact room
 * id or {@code "__direct__"}.
 *
 * <p>Each method takes the whole frame. A wrong opcode, a frame cut short, a negative list count
 * or a string count below -1 throws {@link IllegalArgumentException} (wrapping the
 * {@link IOException}); bytes left after the last field are ignored.
 */
public final class ClientPacketReader {
    public static final byte OP_PLAYBACK_STATE = 1;
    public static final byte OP_ROOM_SNAPSHOT = 2;
    public static final byte OP_TOAST = 3;
    public static final byte OP_TRACK_META = 4;
    public static final byte OP_SEARCH_RESULT = 5;
    public static final byte OP_ROOM_DIRECTORY = 6;
    public static final byte OP_PLAYLIST_DIRECTORY = 7;
    public static final byte OP_PLAYLIST_DETAIL = 8;
    public static final byte OP_DIRECT_QUEUE_SNAPSHOT = 9;

    private ClientPacketReader() {
    }

    /**
     * The first byte of the frame; an empty or null frame throws.
     */
    public static byte readOpcode(byte[] frame) {
        if (frame == null || frame.length == 0) {
            throw new IllegalArgumentException("empty frame", new EOFException());
        }
        return frame[0];
    }

    public static PlaybackStateModel readPlaybackState(byte[] frame) {
        DataInputStream in = open(frame, OP_PLAYBACK_STATE);
        PlaybackStateModel m = new PlaybackStateModel();
        try {
            m.roomId = readString(in);
            m.songId = in.readLong();
            m.audioUrl = readString(in);
            m.paused = in.readBoolean();
            m.positionMs = in.readLong();
            m.durationMs = in.readLong();
            m.serverEpochMs = in.readLong();
            m.seq = in.readLong();
        } catch (IOException e) {
            throw bad("PlaybackState", e);
        }
        return m;
    }

    public static RoomSnapshotModel readRoomSnapshot(byte[] frame) {
        DataInputStream in = open(frame, OP_ROOM_SNAPSHOT);
        RoomSnapshotModel m = new RoomSnapshotModel();
        try {
            m.roomId = readString(in);
            m.roomName = readString(in);
            m.hostName = readString(in);
            m.locked = in.readBoolean();
            readStrings(in, m.members);
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                RoomSnapshotModel.QueueItemModel item = new RoomSnapshotModel.QueueItemModel();
                item.songId = in.readLong();
                item.title = readString(in);
                item.artist = readString(in);
                item.durationMs = in.readLong();
                item.requesterName = readString(in);
                m.queue.add(item);
            }
        } catch (IOException e) {
            throw bad("RoomSnapshot", e);
        }
        return m;
    }

    public static ToastModel readToast(byte[] frame) {
        DataInputStream in = open(frame, OP_TOAST);
        ToastModel m = new ToastModel();
        try {
            m.level = in.readByte();
            m.category = readString(in);
            m.message = readString(in);
            m.subMessage = readString(in);
            m.seq = in.readInt();
        } catch (IOException e) {
            throw bad("Toast", e);
        }
        return m;
    }

    public static TrackMetaModel readTrackMeta(byte[] frame) {
        DataInputStream in = open(frame, OP_TRACK_META);
        TrackMetaModel m = new TrackMetaModel();
        try {
            m.roomId = readString(in);
            m.songId = in.readLong();
            m.title = readString(in);
            m.artist = readString(in);
            m.coverUrl = readString(in);
            m.lyric = readString(in);
            m.lyricTr = readString(in);
            m.durationMs = in.readLong();
        } catch (IOException e) {
            throw bad("TrackMeta", e);
        }
        return m;
    }

    public static SearchResultModel readSearchResult(byte[] frame) {
        DataInputStream in = open(frame, OP_SEARCH_RESULT);
        SearchResultModel m = new SearchResultModel();
        try {
            m.roomId = readString(in);
            m.keyword = readString(in);
            m.seq = in.readInt();
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                SearchResultItemModel item = new SearchResultItemModel();
                item.songId = in.readLong();
                item.title = readString(in);
                item.artist = readString(in);
                m.items.add(item);
            }
        } catch (IOException e) {
            throw bad("SearchResult", e);
        }
        return m;
    }

    public static RoomDirectoryModel readRoomDirectory(byte[] frame) {
        DataInputStream in = open(frame, OP_ROOM_DIRECTORY);
        RoomDirectoryModel m = new RoomDirectoryModel();
        try {
            m.seq = in.readInt();
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                RoomDirectoryItemModel item = new RoomDirectoryItemModel();
                item.roomId = readString(in);
                item.roomName = readString(in);
                item.hostName = readString(in);
                item.memberCount = in.readInt();
                item.locked = in.readBoolean();
                item.currentSongTitle = readString(in);
                m.rooms.add(item);
            }
        } catch (IOException e) {
            throw bad("RoomDirectory", e);
        }
        return m;
    }

    public static PlaylistDirectoryModel readPlaylistDirectory(byte[] frame) {
        DataInputStream in = open(frame, OP_PLAYLIST_DIRECTORY);
        PlaylistDirectoryModel m = new PlaylistDirectoryModel();
        try {
            m.scope = readString(in);
            m.platform = readString(in);
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                PlaylistSummaryItemModel item = new PlaylistSummaryItemModel();
                item.id = readString(in);
                item.name = readString(in);
                item.songs = in.readInt();
                item.global = in.readBoolean();
                m.items.add(item);
            }
        } catch (IOException e) {
            throw bad("PlaylistDirectory", e);
        }
        return m;
    }

    public static PlaylistDetailModel readPlaylistDetail(byte[] frame) {
        DataInputStream in = open(frame, OP_PLAYLIST_DETAIL);
        PlaylistDetailModel m = new PlaylistDetailModel();
        try {
            m.id = readString(in);
            m.global = in.readBoolean();
            m.name = readString(in);
            m.songs = in.readInt();
            m.page = in.readInt();
            m.pageSize = in.readInt();
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                PlaylistSongItemModel item = new PlaylistSongItemModel();
                item.index = in.readInt();
                item.id = readString(in);
                item.name = readString(in);
                item.singer = readString(in);
                item.time = in.readLong();
                m.items.add(item);
            }
        } catch (IOException e) {
            throw bad("PlaylistDetail", e);
        }
        return m;
    }

    public static DirectQueueSnapshotModel readDirectQueueSnapshot(byte[] frame) {
        DataInputStream in = open(frame, OP_DIRECT_QUEUE_SNAPSHOT);
        DirectQueueSnapshotModel m = new DirectQueueSnapshotModel();
        try {
            m.mode = in.readByte();
            m.currentIndex = in.readInt();
            int count = readCount(in);
            for (int i = 0; i < count; i++) {
                DirectQueueSnapshotModel.Item item = new DirectQueueSnapshotModel.Item();
                item.title = readString(in);
                item.artist = readString(in);
                m.items.add(item);
            }
            m.playlistName = readString(in);
        } catch (IOException e) {
            throw bad("DirectQueueSnapshot", e);
        }
        return m;
    }

    /**
     * Checks the opcode and returns a stream positioned after it.
     */
    private static DataInputStream open(byte[] frame, byte expected) {
        byte opcode = readOpcode(frame);
        if (opcode != expected) {
            throw new IllegalArgumentException("opcode " + opcode + ", expected " + expected);
        }
        return new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
    }

    private static IllegalArgumentException bad(String what, IOException cause) {
        return new IllegalArgumentException("malformed " + what + " frame: " + cause, cause);
    }

    private static int readCount(DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("negative list count " + count);
        }
        return count;
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length == -1) {
            return null;
        }
        if (length < -1) {
            throw new IOException("bad string length " + length);
        }
        if (length > in.available()) {
            // Checked before allocating, so a huge count in a short frame cannot exhaust memory.
            throw new EOFException("string of " + length + " bytes, " + in.available() + " left");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void readStrings(DataInputStream in, List<String> target) throws IOException {
        int count = readCount(in);
        for (int i = 0; i < count; i++) {
            target.add(readString(in));
        }
    }
}
