/*
 * Registers the zmusic:channel payload for server-to-client play traffic, plus a receiver that
 * runs handle on the client thread. handle reads an opcode and decodes the matching model with
 * ClientPacketReader. It then stores the model in the matching sync state class. Each accepted
 * packet first marks ConnectionSwitchGuard, which the connection event checks rely on. A room
 * snapshot without a room id also clears track, lyric and sync state.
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
    private ZMusicChannelReceiver() {}

    public static void init() {
        // The payload type and codec are registered before the receiver. Fabric needs a registered
        // type for an id before a global receiver can be attached to it.
        PayloadTypeRegistry.playS2C().register(RawMusicPayload.ID, RawMusicPayload.CODEC);

        // context.client().execute defers handle to the client thread, so the decoding and every
        // state update happen there.
        ClientPlayNetworking.registerGlobalReceiver(RawMusicPayload.ID, (payload, context) ->
            context.client().execute(() -> handle(payload.data()))
        );
    }

    private static void handle(byte[] data) {
        // A null array or one shorter than two bytes is dropped before anything else. Such a
        // packet neither marks the guard nor reaches the reader.
        if (data == null || data.length < 2) return;

        // Marked before decoding, so a packet that later fails to parse, or has an unknown opcode,
        // still counts as recent ZMusic traffic for the join check.
        ConnectionSwitchGuard.markPacketReceived();

        try {
            byte opcode = ClientPacketReader.readOpcode(data);

            // Each branch returns after storing its model, so at most one branch runs. An opcode
            // that matches none of them falls through and is ignored.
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

            // 房间快照
            if (opcode == ClientPacketReader.OP_ROOM_SNAPSHOT) {
                RoomSnapshotModel snapshot = ClientPacketReader.readRoomSnapshot(data);
                RoomSnapshotState.setCurrent(snapshot);

                // A null or blank roomId means the client is in no room. The snapshot is still
                // stored first, then the track meta, lyric timeline and both sync holders are
                // cleared.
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

            // 操作结果提示
            if (opcode == ClientPacketReader.OP_TOAST) {
                ToastModel toast = ClientPacketReader.readToast(data);
                // Toasts are pushed rather than replacing a current value, unlike the other models
                // here.
                ToastState.push(toast);
                return;
            }

            if (opcode == ClientPacketReader.OP_DIRECT_QUEUE_SNAPSHOT) {
                DirectQueueSnapshotModel snap = ClientPacketReader.readDirectQueueSnapshot(data);
                DirectQueueState.setCurrent(snap);
                return;
            }

            if (opcode == ClientPacketReader.OP_TRACK_META) {
                TrackMetaModel meta = ClientPacketReader.readTrackMeta(data);
                TrackMetaState.setCurrent(meta);
                // The lyric timeline is rebuilt from the new meta's lyric and lyricTr every time
                // track meta arrives. Lyrics always follow the latest track.
                LyricState.setTimeline(LyricParser.parse(meta.lyric, meta.lyricTr));
                return;
            }

            if (opcode == ClientPacketReader.OP_PLAYBACK_STATE) {
                PlaybackStateModel state = ClientPacketReader.readPlaybackState(data);
                // Playback state goes through MusicSyncManager.updateState instead of a plain
                // setCurrent holder.
                MusicSyncManager.updateState(state);
            }

        } catch (Throwable t) {
            // Catching Throwable means a malformed packet only prints a stack trace. Nothing is
            // thrown out of the client task.
            t.printStackTrace();
        }
    }
}
