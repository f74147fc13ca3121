/*
 * Draws a centered room panel with the room name, host, a member list, the current track with an
 * elapsed/duration clock, and the play queue. All of it is read fresh from RoomSnapshotState and
 * TrackMetaState on each draw rather than kept in fields. Four buttons send room actions through
 * UiChannelSender, keyed by the snapshot's roomId, or open the search or lobby screens. The panel
 * geometry is recomputed the same way in the button setup, the scroll handler and the draw method,
 * so the scroll hit boxes line up with the drawn boxes; changing one set of numbers means changing
 * all three. The only local state is memberScroll and queueScroll, which the draw loops use as the
 * first row index.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomSnapshotModel;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.MusicPlaybackBridge;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.TrackMetaState;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MusicRoomScreen extends class_437 {
    private class_4185 openSearchButton;
    private class_4185 pauseResumeButton;
    private class_4185 nextButton;
    private class_4185 leaveButton;
    /**
     * Index of the first member drawn; the scroll handler keeps it between 0 and members.size() -
     * 8, since eight rows fit the member box.
     */
    private int memberScroll = 0;
    /**
     * Index of the first queue item drawn; the scroll handler keeps it between 0 and queue.size()
     * - 5, matching the five queue rows drawn.
     */
    private int queueScroll = 0;

    public MusicRoomScreen() {
        super(class_2561.method_43470("一起听歌"));
    }

    @Override
    protected void method_25426() {
        // The panel is at most 520x320 and keeps a 12-pixel margin on each side in small windows;
        // e.g. a 400-wide window gives panelW 376 and panelX (400 - 376) / 2 = 12.
        int panelW = Math.min(520, this.field_22789 - 24);
        int panelH = Math.min(320, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Hands the search screen the method reference this::currentRoomId, so the id is looked up
        // from the latest snapshot whenever that screen calls it, not fixed when the button is
        // made.
        openSearchButton = method_37063(class_4185.method_46430(class_2561.method_43470("点歌"),
                        btn -> this.field_22787.method_1507(new MusicSearchScreen(true, this::currentRoomId)))
                .method_46434(panelX + 14, panelY + panelH - 28, 70, 20)
                .method_46431());

        // Each action button reads the room id at click time and sends nothing when there is no
        // snapshot or its roomId is null.
        pauseResumeButton = method_37063(class_4185.method_46430(class_2561.method_43470("暂停/恢复"), btn -> {
                    String roomId = currentRoomId();
                    if (roomId != null) {
                        UiChannelSender.sendRoomAction(roomId, "TOGGLE_PAUSE");
                    }
                })
                .method_46434(panelX + 90, panelY + panelH - 28, 90, 20)
                .method_46431());

        nextButton = method_37063(class_4185.method_46430(class_2561.method_43470("下一首"), btn -> {
                    String roomId = currentRoomId();
                    if (roomId != null) {
                        UiChannelSender.sendRoomAction(roomId, "NEXT_TRACK");
                    }
                })
                .method_46434(panelX + 186, panelY + panelH - 28, 70, 20)
                .method_46431());

        // Switches to the lobby even when no id was sent, so this button always leaves the screen.
        leaveButton = method_37063(class_4185.method_46430(class_2561.method_43470("离开歌房"), btn -> {
                    String roomId = currentRoomId();
                    if (roomId != null) {
                        UiChannelSender.sendRoomAction(roomId, "LEAVE_ROOM");
                    }
                    this.field_22787.method_1507(new MusicRoomLobbyScreen());
                })
                .method_46434(panelX + panelW - 90, panelY + panelH - 28, 76, 20)
                .method_46431());
    }

    @Override
    public void method_25393() {
        // When the snapshot is gone or its roomId is null or blank, the screen replaces itself
        // with the lobby; the null check on field_22787 skips the switch while that field is
        // unset.
        super.method_25393();
        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        if (snapshot == null || snapshot.roomId == null || snapshot.roomId.isBlank()) {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new MusicRoomLobbyScreen());
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int panelW = Math.min(520, this.field_22789 - 24);
        int panelH = Math.min(320, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Same rectangle as the member box drawn below. A negative amount moves down one row. With
        // 11 members max is 3, so the last view shows members 3 to 10. Returns true even at a
        // limit, so the event is consumed inside the box.
        if (mouseX >= panelX + 14 && mouseX <= panelX + 170 && mouseY >= panelY + 58 && mouseY <= panelY + 220) {
            int max = Math.max(0, RoomSnapshotState.getCurrent() == null ? 0 : RoomSnapshotState.getCurrent().members.size() - 8);
            if (verticalAmount < 0) {
                memberScroll = Math.min(max, memberScroll + 1);
            }
            if (verticalAmount > 0) {
                memberScroll = Math.max(0, memberScroll - 1);
            }
            return true;
        }
        // Same rectangle as the queue box drawn below; five rows show, so max is queue.size() - 5,
        // floored at 0 for shorter queues.
        if (mouseX >= panelX + 190 && mouseX <= panelX + panelW - 14 && mouseY >= panelY + 124 && mouseY <= panelY + 220) {
            int max = Math.max(0, RoomSnapshotState.getCurrent() == null ? 0 : RoomSnapshotState.getCurrent().queue.size() - 5);
            if (verticalAmount < 0) {
                queueScroll = Math.min(max, queueScroll + 1);
            }
            if (verticalAmount > 0) {
                queueScroll = Math.max(0, queueScroll - 1);
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Translucent full-window dim first, then the panel body, then a 22-pixel title bar
        // painted over its top.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int panelW = Math.min(520, this.field_22789 - 24);
        int panelH = Math.min(320, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        TrackMetaModel meta = TrackMetaState.getCurrent();
        // Track metadata is shown only when its roomId matches the snapshot's, ignoring case.
        // Otherwise meta becomes null, and the now-playing box falls back to placeholder text and
        // a 00:00 total.
        if (meta != null && snapshot != null) {
            if (meta.roomId == null || !meta.roomId.equalsIgnoreCase(snapshot.roomId)) {
                meta = null;
            }
        } else {
            meta = null;
        }

        ctx.method_51439(this.field_22793, class_2561.method_43470("一起听歌"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        String roomName = snapshot == null ? "未加入歌房" : snapshot.roomName;
        String hostName = snapshot == null ? "—" : snapshot.hostName;
        ctx.method_51439(this.field_22793, class_2561.method_43470("房间: " + roomName), panelX + 14, panelY + 30, 0xFFFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("房主: " + hostName), panelX + 200, panelY + 30, 0xFFB8C3CC, false);

        ctx.method_25294(panelX + 14, panelY + 58, panelX + 170, panelY + 220, 0x55171A20);
        ctx.method_51439(this.field_22793, class_2561.method_43470("成员"), panelX + 20, panelY + 64, 0xFFFFFFFF, false);
        if (snapshot != null) {
            // Draws up to eight names from memberScroll, 16 pixels apart. The break stops at the
            // list's end. If memberScroll is past the end after the list shrank, nothing is drawn
            // until a scroll clamps it again.
            for (int i = 0; i < 8; i++) {
                int idx = memberScroll + i;
                if (idx >= snapshot.members.size()) {
                    break;
                }
                String name = snapshot.members.get(idx);
                ctx.method_51439(this.field_22793, class_2561.method_43470("- " + name), panelX + 20, panelY + 80 + i * 16, 0xFFFFFFFF, false);
            }
        }

        ctx.method_25294(panelX + 190, panelY + 58, panelX + panelW - 14, panelY + 114, 0x55171A20);
        String title = meta != null && meta.title != null ? meta.title : "暂无歌曲";
        String artist = meta != null && meta.artist != null ? meta.artist : "—";
        // Elapsed time comes from MusicPlaybackBridge and total time from meta; both go through
        // format.
        String time = format(MusicPlaybackBridge.getApproxPositionMs()) + " / " + format(meta == null ? 0L : meta.durationMs);
        ctx.method_51439(this.field_22793, class_2561.method_43470(trim(title, 34)), panelX + 198, panelY + 66, 0xFFFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470(trim(artist, 34)), panelX + 198, panelY + 80, 0xFFB8C3CC, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470(time), panelX + 198, panelY + 94, 0xFF96E9AF, false);

        ctx.method_25294(panelX + 190, panelY + 124, panelX + panelW - 14, panelY + 220, 0x55171A20);
        ctx.method_51439(this.field_22793, class_2561.method_43470("播放队列"), panelX + 198, panelY + 130, 0xFFFFFFFF, false);
        if (snapshot != null) {
            for (int i = 0; i < 5; i++) {
                int idx = queueScroll + i;
                if (idx >= snapshot.queue.size()) {
                    break;
                }
                RoomSnapshotModel.QueueItemModel item = snapshot.queue.get(idx);
                // Numbers rows by absolute index plus one, so after scrolling by 2 the first line
                // reads "3. "; title is cut to 20 characters and artist to 12.
                String line = (idx + 1) + ". " + trim(item.title, 20) + " - " + trim(item.artist, 12);
                ctx.method_51439(this.field_22793, class_2561.method_43470(line), panelX + 198, panelY + 146 + i * 16, 0xFFFFFFFF, false);
            }
        }

        // Drawn after the panel fills, so the buttons added in setup appear on top of them.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Null means no room to act on, whether the snapshot is missing or carries a null roomId.
     */
    private String currentRoomId() {
        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        return snapshot == null ? null : snapshot.roomId;
    }

    /**
     * Null becomes an empty string; longer text keeps max - 1 characters plus an ellipsis, so the
     * result is max characters long, e.g. trim("abcdef", 4) gives "abc…".
     */
    private String trim(String s, int max) {
        if (s == null) {
            return "";
        }
        if (s.length() <= max) {
            return s;
        }
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    /**
     * Negative times show as 00:00, and minutes do not roll into hours, so 3725000 ms gives 62:05.
     */
    private String format(long ms) {
        if (ms < 0L) {
            ms = 0L;
        }
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%02d:%02d", min, sec);
    }
}
