/*
 * Builds client-to-server UI requests and sends them on the ui channel. Each method fills a
 * protocol model, serializes it with ClientPacketWriter and sends the bytes in a RawUiPayload
 * through ClientPlayNetworking. The direct helpers all delegate to sendRoomAction with the
 * "__direct__" room id and carry their argument in longArg or strArg. A shared counter numbers
 * room and playlist actions.
 */
package me.brararo.zmusic.net;

import java.util.concurrent.atomic.AtomicInteger;

import me.brararo.zmusic.protocol.ClientPacketWriter;
import me.brararo.zmusic.protocol.PlaylistActionModel;
import me.brararo.zmusic.protocol.RoomActionModel;
import me.brararo.zmusic.protocol.SearchSongRequestModel;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class UiChannelSender {
    /**
     * The counter starts at 1 and is shared by room actions, playlist actions and nextSeq, so each
     * call gets a distinct value until the int wraps past Integer.MAX_VALUE.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(1);

    private UiChannelSender() {
    }

    /**
     * Takes seq from the caller instead of the shared counter, so the caller picks the number, for
     * example from nextSeq.
     */
    public static void sendSearchSong(String roomId, String keyword, int limit, int seq) {
        SearchSongRequestModel model = new SearchSongRequestModel();
        model.roomId = roomId;
        model.keyword = keyword;
        model.limit = limit;
        model.seq = seq;
        byte[] data = ClientPacketWriter.writeSearchSongRequest(model);
        ClientPlayNetworking.send(new RawUiPayload(data));
    }

    public static void sendRoomAction(String roomId, String action) {
        // 0L and null fill the unused arguments.
        sendRoomAction(roomId, action, 0L, null);
    }

    public static void sendRoomAction(String roomId, String action, long longArg, String strArg) {
        RoomActionModel model = new RoomActionModel();
        model.roomId = roomId;
        model.action = action;
        model.longArg = longArg;
        model.strArg = strArg;
        model.seq = SEQ.getAndIncrement();
        byte[] data = ClientPacketWriter.writeRoomAction(model);
        ClientPlayNetworking.send(new RawUiPayload(data));
    }

    public static void sendDirectPlay(String keywordOrId) {
        sendRoomAction("__direct__", "DIRECT_PLAY", 0L, keywordOrId);
    }

    public static void sendDirectStop() {
        sendRoomAction("__direct__", "DIRECT_STOP");
    }

    public static void sendDirectTogglePause() {
        sendRoomAction("__direct__", "DIRECT_TOGGLE_PAUSE");
    }

    public static void sendDirectSeekTo(long targetMs) {
        sendRoomAction("__direct__", "DIRECT_SEEK_TO", targetMs, null);
    }

    public static void sendDirectSeekRelative(long deltaMs) {
        sendRoomAction("__direct__", "DIRECT_SEEK_REL", deltaMs, null);
    }

    public static void sendDirectQueueAppend(String keywordOrId) {
        sendRoomAction("__direct__", "DIRECT_QUEUE_APPEND", 0L, keywordOrId);
    }

    public static void sendDirectQueueInsertNext(String keywordOrId) {
        sendRoomAction("__direct__", "DIRECT_QUEUE_INSERT_NEXT", 0L, keywordOrId);
    }

    public static void sendDirectQueueRemove(int index) {
        // The queue index is widened to long and travels in longArg.
        sendRoomAction("__direct__", "DIRECT_QUEUE_REMOVE", index, null);
    }

    public static void sendDirectQueueClear() {
        sendRoomAction("__direct__", "DIRECT_QUEUE_CLEAR");
    }

    public static void sendDirectQueuePlayAt(int index) {
        sendRoomAction("__direct__", "DIRECT_QUEUE_PLAY_AT", index, null);
    }

    public static void sendDirectPlaylistMode(String modeName) {
        sendRoomAction("__direct__", "DIRECT_PLAYLIST_TYPE", 0L, modeName);
    }

    public static void sendPlaylistAction(String action, String platform, String playlistId, int page, String extra) {
        PlaylistActionModel model = new PlaylistActionModel();
        model.action = action;
        model.platform = platform;
        model.playlistId = playlistId;
        model.page = page;
        model.extra = extra;
        model.seq = SEQ.getAndIncrement();
        byte[] data = ClientPacketWriter.writePlaylistAction(model);
        ClientPlayNetworking.send(new RawUiPayload(data));
    }

    /**
     * Takes a value from the same counter, so no later room or playlist action reuses the number
     * returned here.
     */
    public static int nextSeq() {
        return SEQ.getAndIncrement();
    }
}
