/*
 * A music-room screen that shows the current room's members, the playing track and the queue, with
 * buttons that send room actions and open other screens. Its data is not stored locally: every
 * frame and tick it reads RoomSnapshotState, TrackMetaState and MusicPlaybackBridge again. The
 * panel geometry is worked out from the window size in init, mouseScrolled and extractRenderState
 * by identical formulas, so a layout change must be made in all three. The two scroll offsets are
 * changed by mouseScrolled and read when drawing the 8 member rows and 5 queue rows.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomSnapshotModel;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.MusicPlaybackBridge;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.TrackMetaState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MusicRoomScreen extends Screen {
    private Button openSearchButton;
    private Button pauseResumeButton;
    private Button nextButton;
    private Button leaveButton;
    /**
     * Index of the first member row drawn; mouseScrolled keeps it between 0 and members.size() -
     * 8, and drawing stops at the list end, so an offset left over from a longer list only shows
     * fewer rows.
     */
    private int memberScroll = 0;
    private int queueScroll = 0;

    public MusicRoomScreen() {
        super(Component.literal("一起听歌"));
    }

    @Override
    protected void init() {
        // The panel is capped at 520x320 and keeps a 12 px margin per side on small windows, e.g.
        // width 400 gives panelW 376 and panelX 12.
        int panelW = Math.min(520, width - 24);
        int panelH = Math.min(320, height - 24);
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        // Passes a reference to currentRoomId instead of a captured id, so the search screen gets
        // the lookup rather than a fixed value.
        openSearchButton = addRenderableWidget(Button.builder(Component.literal("点歌"), btn -> minecraft.setScreen(new MusicSearchScreen(true, this::currentRoomId)))
                .bounds(panelX + 14, panelY + panelH - 28, 70, 20)
                .build());

        // The action is sent only when a snapshot with a room id exists; otherwise the click does
        // nothing.
        pauseResumeButton = addRenderableWidget(Button.builder(Component.literal("暂停/恢复"), btn -> {
            String roomId = currentRoomId();
            if (roomId != null) {
                UiChannelSender.sendRoomAction(roomId, "TOGGLE_PAUSE");
            }
        }).bounds(panelX + 90, panelY + panelH - 28, 90, 20).build());

        nextButton = addRenderableWidget(Button.builder(Component.literal("下一首"), btn -> {
            String roomId = currentRoomId();
            if (roomId != null) {
                UiChannelSender.sendRoomAction(roomId, "NEXT_TRACK");
            }
        }).bounds(panelX + 186, panelY + panelH - 28, 70, 20).build());

        // Leaving always returns to the lobby, even when no room id is known and no LEAVE_ROOM is
        // sent.
        leaveButton = addRenderableWidget(Button.builder(Component.literal("离开歌房"), btn -> {
            String roomId = currentRoomId();
            if (roomId != null) {
                UiChannelSender.sendRoomAction(roomId, "LEAVE_ROOM");
            }
            minecraft.setScreen(new MusicRoomLobbyScreen());
        }).bounds(panelX + panelW - 90, panelY + panelH - 28, 76, 20).build());
    }

    @Override
    public void tick() {
        super.tick();
        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        // A missing snapshot or a blank room id means the player is no longer in a room, so the
        // screen replaces itself with the lobby.
        if ((snapshot == null || snapshot.roomId == null || snapshot.roomId.isBlank()) && minecraft != null) {
            minecraft.setScreen(new MusicRoomLobbyScreen());
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int panelW = Math.min(520, width - 24);
        int panelH = Math.min(320, height - 24);
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        // These bounds must match the member box drawn in extractRenderState (leftX, topY, leftW,
        // leftH).
        int memberX = panelX + 14;
        int memberY = panelY + 58;
        int memberW = 156;
        int memberH = 162;
        if (mouseX >= memberX && mouseX <= memberX + memberW && mouseY >= memberY && mouseY <= memberY + memberH) {
            // The maximum offset leaves 8 visible rows, e.g. 11 members give max 3, showing
            // members 3 to 10; a negative vertical amount scrolls down and raises the offset.
            int max = Math.max(0, RoomSnapshotState.getCurrent() == null ? 0 : RoomSnapshotState.getCurrent().members.size() - 8);
            if (verticalAmount < 0) {
                memberScroll = Math.min(max, memberScroll + 1);
            }
            if (verticalAmount > 0) {
                memberScroll = Math.max(0, memberScroll - 1);
            }
            return true;
        }

        // queueW equals rightW in extractRenderState (panelW - 190 - 14), so the hit area matches
        // the 96 px high queue box.
        int queueX = panelX + 190;
        int queueY = panelY + 124;
        int queueW = panelW - 204;
        int queueH = 96;
        if (mouseX >= queueX && mouseX <= queueX + queueW && mouseY >= queueY && mouseY <= queueY + queueH) {
            // The same clamping as the member list, with 5 visible rows.
            int max = Math.max(0, RoomSnapshotState.getCurrent() == null ? 0 : RoomSnapshotState.getCurrent().queue.size() - 5);
            if (verticalAmount < 0) {
                queueScroll = Math.min(max, queueScroll + 1);
            }
            if (verticalAmount > 0) {
                queueScroll = Math.max(0, queueScroll - 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // A translucent overlay over the whole window before the panel is drawn.
        ctx.fill(0, 0, width, height, 0x66000000);

        int panelW = Math.min(520, width - 24);
        int panelH = Math.min(320, height - 24);
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        ctx.text(font, Component.literal("一起听歌"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);

        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        TrackMetaModel meta = TrackMetaState.getCurrent();
        // Track metadata is shown only when its roomId matches the snapshot's, ignoring case, so
        // information from another room, or with no room, is dropped.
        if (meta != null && snapshot != null) {
            if (meta.roomId == null || !meta.roomId.equalsIgnoreCase(snapshot.roomId)) {
                meta = null;
            }
        } else {
            meta = null;
        }

        String roomName = snapshot == null ? "未加入歌房" : snapshot.roomName;
        String hostName = snapshot == null ? "—" : snapshot.hostName;
        ctx.text(font, Component.literal("房间: " + roomName), panelX + 14, panelY + 30, 0xFFFFFFFF, false);
        ctx.text(font, Component.literal("房主: " + hostName), panelX + 200, panelY + 30, 0xFFB8C3CC, false);

        int leftX = panelX + 14;
        int topY = panelY + 58;
        int leftW = 156;
        int leftH = 162;
        ctx.fill(leftX, topY, leftX + leftW, topY + leftH, 0x55171A20);
        ctx.text(font, Component.literal("成员"), leftX + 6, topY + 6, 0xFFFFFFFF, false);
        if (snapshot != null) {
            // Rows are 16 px apart and start 22 px below the box top, so 8 rows fit in the 162 px
            // box.
            for (int i = 0; i < 8; i++) {
                int idx = memberScroll + i;
                if (idx >= snapshot.members.size()) {
                    break;
                }
                String name = snapshot.members.get(idx);
                ctx.text(font, Component.literal("- " + name), leftX + 6, topY + 22 + i * 16, 0xFFFFFFFF, false);
            }
        }

        int rightX = panelX + 190;
        int rightY = panelY + 58;
        // Works out to panelW - 204: the right column starts 190 px into the panel and leaves a 14
        // px margin.
        int rightW = panelW - rightX + panelX - 14;
        int rightH = 56;
        ctx.fill(rightX, rightY, rightX + rightW, rightY + rightH, 0x55171A20);

        String title = meta != null && meta.title != null ? meta.title : "暂无歌曲";
        String artist = meta != null && meta.artist != null ? meta.artist : "—";
        // The position is always read from the playback bridge; with no matching metadata the
        // duration shows as 00:00.
        String time = format(MusicPlaybackBridge.getApproxPositionMs()) + " / " + format(meta == null ? 0 : meta.durationMs);
        ctx.text(font, Component.literal(trim(title, 34)), rightX + 8, rightY + 8, 0xFFFFFFFF, false);
        ctx.text(font, Component.literal(trim(artist, 34)), rightX + 8, rightY + 22, 0xFFB8C3CC, false);
        ctx.text(font, Component.literal(time), rightX + 8, rightY + 36, 0xFF96E9AF, false);

        int queueY = panelY + 124;
        ctx.fill(rightX, queueY, rightX + rightW, queueY + 96, 0x55171A20);
        ctx.text(font, Component.literal("播放队列"), rightX + 8, queueY + 6, 0xFFFFFFFF, false);
        if (snapshot != null) {
            for (int i = 0; i < 5; i++) {
                int idx = queueScroll + i;
                if (idx >= snapshot.queue.size()) {
                    break;
                }
                RoomSnapshotModel.QueueItemModel item = snapshot.queue.get(idx);
                // The shown number is the 1-based absolute queue position, e.g. queueScroll 2 and
                // i 0 give "3. ".
                String line = (idx + 1) + ". " + trim(item.title, 20) + " - " + trim(item.artist, 12);
                ctx.text(font, Component.literal(line), rightX + 8, queueY + 22 + i * 16, 0xFFFFFFFF, false);
            }
        }

        // The superclass call comes last, so the buttons are drawn above the panel fills.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private String currentRoomId() {
        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        return snapshot == null ? null : snapshot.roomId;
    }

    /**
     * Long strings keep max - 1 characters plus an ellipsis, so the result is at most max
     * characters; e.g. a 40-character title with max 34 becomes 33 characters and "…". Null
     * becomes an empty string.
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
     * Negative times clamp to zero. Minutes do not wrap into hours, e.g. 125500 ms gives "02:05"
     * and 3600000 ms gives "60:00".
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
