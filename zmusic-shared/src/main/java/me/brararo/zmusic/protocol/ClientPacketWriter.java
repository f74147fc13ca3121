package me.brararo.zmusic.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the frames the client sends on {@code zmusic:ui}.
 *
 * <p>Same encoding as the server's frames ({@link ClientPacketReader}): one opcode byte, then the
 * model's fields in declaration order, big-endian as {@link DataOutputStream} writes them
 * (byte 1, boolean 1 as 0/1, int 4, long 8); a String is an int UTF-8 byte count then the bytes,
 * count -1 for null.
 *
 * <p>Client to server:
 * <ul>
 * <li>1 RoomAction: String roomId, String action, long longArg, String strArg, int seq</li>
 * <li>2 SearchSongRequest: String roomId, String keyword, int limit, int seq</li>
 * <li>3 PlaylistAction: String action, String platform, String playlistId, int page (0-based),
 *     String extra, int seq</li>
 * </ul>
 */
public final class ClientPacketWriter {
    public static final byte OP_ROOM_ACTION = 1;
    public static final byte OP_SEARCH_SONG_REQUEST = 2;
    public static final byte OP_PLAYLIST_ACTION = 3;

    private ClientPacketWriter() {
    }

    public static byte[] writeRoomAction(RoomActionModel model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(OP_ROOM_ACTION);
            writeString(out, model.roomId);
            writeString(out, model.action);
            out.writeLong(model.longArg);
            writeString(out, model.strArg);
            out.writeInt(model.seq);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static byte[] writeSearchSongRequest(SearchSongRequestModel model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(OP_SEARCH_SONG_REQUEST);
            writeString(out, model.roomId);
            writeString(out, model.keyword);
            out.writeInt(model.limit);
            out.writeInt(model.seq);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static byte[] writePlaylistAction(PlaylistActionModel model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(OP_PLAYLIST_ACTION);
            writeString(out, model.action);
            writeString(out, model.platform);
            writeString(out, model.playlistId);
            out.writeInt(model.page);
            writeString(out, model.extra);
            out.writeInt(model.seq);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }
}
