/*
 * Registers the music-channel payload on the client and turns each received body into updates of
 * client-side state holders. The network callback hands each payload to the client thread through
 * execute. There, handle reads an opcode and passes the body to one ClientPacketReader method and
 * one state holder for that packet kind. Every packet that is long enough first refreshes the
 * ConnectionSwitchGuard receive time, and the join guard in ZMusicConnectionEvents reads that time
 * to decide whether to reset the session.
 */
package me.brararo.zmusic.net;

import me.brararo.zmusic.lyric.LyricParser;
import me.brararo.zmusic.protocol.ClientPacketReader;
import me.brararo.zmusic.protocol.DirectQueueSnapshotModel;
import me.brararo.zmusic.protocol.PlaybackStateModel;
import me.brararo.zmusic.protocol.PlaylistDetailModel;
import me.brararo.zmusic.protocol.PlaylistDirectoryModel;
import me.brararo.zmusic.protocol.RoomDirectoryModel;
import me.brararo.zmusic.protocol.RoomSnapshotModel;
import me.brararo.zmusic.protocol.SearchResultModel;
import me.brararo.zmusic.protocol.ToastModel;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.DirectQueueState;
import me.brararo.zmusic.sync.LyricState;
import me.brararo.zmusic.sync.MusicSyncManager;
import me.brararo.zmusic.sync.MusicSyncState;
import me.brararo.zmusic.sync.PlaylistDetailState;
import me.brararo.zmusic.sync.PlaylistDirectoryState;
import me.brararo.zmusic.sync.RoomDirectoryState;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.SearchResultState;
import me.brararo.zmusic.sync.ToastState;
import me.brararo.zmusic.sync.TrackMetaState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ZMusicChannelReceiver {
    private ZMusicChannelReceiver() {
    }

    public static void init() {
        // Registering the type with its codec is what lets incoming packets of this type be
        // decoded into RawMusicPayload before the receiver below is called.
        PayloadTypeRegistry.clientboundPlay().register(RawMusicPayload.TYPE, RawMusicPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(RawMusicPayload.TYPE, (payload, context) -> {
            // Deferring to the client thread makes every state update in handle run there rather
            // than on the network thread.
            context.client().execute(() -> handle(payload.data()));
        });
    }

    private static void handle(byte[] data) {
        // Bodies shorter than two bytes are dropped before the timestamp update, so they don't
        // count as ZMusic traffic for the reconnect guard.
        if (data == null || data.length < 2) {
            return;
        }
        // 收到任何 ZMusic 协议包都更新此时间戳
        ConnectionSwitchGuard.markPacketReceived();
        try {
            // Each branch returns after its update. An opcode that matches no branch changes
            // nothing except the timestamp already set.
            byte opcode = ClientPacketReader.readOpcode(data);
            if (opcode == ClientPacketReader.OP_PLAYLIST_DIRECTORY) {
                PlaylistDirectoryModel model = ClientPacketReader.readPlaylistDirectory(data);
                PlaylistDirectoryState.setCurrent(model);
                return;
            }
            if (opcode == ClientPacketReader.OP_PLAYLIST_DETAIL) {
                PlaylistDetailModel model = ClientPacketReader.readPlaylistDetail(data);
                PlaylistDetailState.setCurrent(model);
                return;
            }
            if (opcode == ClientPacketReader.OP_ROOM_DIRECTORY) {
                RoomDirectoryModel directory = ClientPacketReader.readRoomDirectory(data);
                RoomDirectoryState.setCurrent(directory);
                return;
            }
            if (opcode == ClientPacketReader.OP_ROOM_SNAPSHOT) {
                RoomSnapshotModel snapshot = ClientPacketReader.readRoomSnapshot(data);
                RoomSnapshotState.setCurrent(snapshot);
                // The snapshot is stored first. If its room id is null or blank, the track
                // metadata, lyric timeline and both sync holders are also cleared, so data from an
                // earlier room is not left in place.
                if (snapshot.roomId == null || snapshot.roomId.isBlank()) {
                    TrackMetaState.clear();
                    LyricState.clear();
                    MusicSyncState.clear();
                    MusicSyncManager.clear();
                }
                return;
            }
            if (opcode == ClientPacketReader.OP_SEARCH_RESULT) {
                SearchResultModel result = ClientPacketReader.readSearchResult(data);
                SearchResultState.setCurrent(result);
                return;
            }
            if (opcode == ClientPacketReader.OP_TRACK_META) {
                TrackMetaModel meta = ClientPacketReader.readTrackMeta(data);
                TrackMetaState.setCurrent(meta);
                // The lyric timeline is rebuilt from the new metadata's main and translated lyric
                // text every time metadata arrives.
                LyricState.setTimeline(LyricParser.parse(meta.lyric, meta.lyricTr));
                return;
            }
            if (opcode == ClientPacketReader.OP_PLAYBACK_STATE) {
                PlaybackStateModel state = ClientPacketReader.readPlaybackState(data);
                MusicSyncManager.updateState(state);
                return;
            }
            if (opcode == ClientPacketReader.OP_TOAST) {
                ToastModel toast = ClientPacketReader.readToast(data);
                ToastState.push(toast);
                return;
            }
            if (opcode == ClientPacketReader.OP_DIRECT_QUEUE_SNAPSHOT) {
                DirectQueueSnapshotModel queue = ClientPacketReader.readDirectQueueSnapshot(data);
                DirectQueueState.setCurrent(queue);
            }
        } catch (Throwable t) {
            // Any failure, including a malformed body, is printed and swallowed inside the client
            // task. Holders already updated before the failure keep their new values.
            t.printStackTrace();
        }
    }
}
