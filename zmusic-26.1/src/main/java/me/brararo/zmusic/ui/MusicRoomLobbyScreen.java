/*
 * Shows the lobby of music rooms: creating a public or private room, listing the rooms the server
 * reports, and joining one or returning to the room the player is already in. Opening it sends
 * LIST_ROOMS and sets a subscribed flag, and closing it sends UNSUB_ROOMS. Each tick checks the
 * shared RoomDirectoryState for a new sequence number and, when it changes, rebuilds the per-row
 * join buttons. The panel layout is recomputed with the same formulas in init, rendering, button
 * rebuilding and visibleRows, so buttons and drawn text stay lined up.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomDirectoryItemModel;
import me.brararo.zmusic.protocol.RoomDirectoryModel;
import me.brararo.zmusic.sync.RoomDirectoryState;
import me.brararo.zmusic.sync.RoomSnapshotState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MusicRoomLobbyScreen extends Screen {
    private EditBox createBox;
    private EditBox passwordBox;
    private Button createButton;
    private Button refreshButton;
    private Button enterRoomButton;
    private Button closeButton;
    private Button privateToggleButton;
    /**
     * Join buttons for the rows on screen, kept apart from the fixed widgets so they can be
     * removed and recreated whenever the visible slice of the list changes.
     */
    private final List<Button> joinButtons = new ArrayList<Button>();

    /**
     * Index of the first room shown, from 0 up to rooms.size() - visibleRows().
     */
    private int roomScroll = 0;
    /**
     * Sequence of the directory the join buttons were last built from; the initial value matches
     * the value used for "no directory", so the first tick does not rebuild on an empty state.
     */
    private int lastSeq = Integer.MIN_VALUE;
    private boolean privateMode = false;
    /**
     * Tracks whether a LIST_ROOMS has been sent without a matching UNSUB_ROOMS yet.
     */
    private boolean subscribed = false;

    public MusicRoomLobbyScreen() {
        super(Component.literal("一起听歌 · 歌房大厅"));
    }

    @Override
    protected void init() {
        // Panel is at most 460 by 330 and keeps a 12-pixel margin on each side; on a 400-wide
        // window panelW = min(460, 376) = 376 and panelX = 12.
        int panelW = Math.min(460, this.width - 24);
        int panelH = Math.min(330, this.height - 24);
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        int createX = panelX + 14;
        int createY = panelY + 36;
        this.createBox = new EditBox(this.font, createX, createY, 180, 20, Component.literal("房间名"));
        this.createBox.setMaxLength(24);
        this.createBox.setHint(Component.literal("输入要创建的房间名"));
        this.addRenderableWidget(this.createBox);

        this.createButton = this.addRenderableWidget(Button.builder(Component.literal("创建歌房"), btn -> {
            String text = this.createBox.getValue();
            if (text == null || text.isBlank()) {
                return;
            }
            // Builds the CREATE_ROOM payload from the trimmed, lower-cased name; a non-blank
            // password in private mode is appended after a "|", so " Jazz " with " abc " gives
            // "jazz|abc".
            String payload = text.trim().toLowerCase();
            if (this.privateMode) {
                String pwd = this.passwordBox == null ? "" : this.passwordBox.getValue();
                if (pwd != null && !pwd.isBlank()) {
                    payload = payload + "|" + pwd.trim();
                }
            }
            UiChannelSender.sendRoomAction("__lobby__", "CREATE_ROOM", 0L, payload);
        }).bounds(panelX + 200, panelY + 36, 80, 20).build());

        this.refreshButton = this.addRenderableWidget(Button.builder(Component.literal("刷新"), btn -> {
            UiChannelSender.sendRoomAction("__lobby__", "LIST_ROOMS");
            this.subscribed = true;
        }).bounds(panelX + 286, panelY + 36, 60, 20).build());

        // Acts only while a current room snapshot exists; tick enables this button only when that
        // room id is non-blank.
        this.enterRoomButton = this.addRenderableWidget(Button.builder(Component.literal("进入当前房间"), btn -> {
            if (RoomSnapshotState.getCurrent() != null
                    && RoomSnapshotState.getCurrent().roomId != null) {
                this.minecraft.setScreen(new MusicRoomScreen());
            }
        }).bounds(panelX + panelW - 110, panelY + 36, 96, 20).build());

        // private mode controls
        this.privateToggleButton = this.addRenderableWidget(Button.builder(Component.literal(this.privateMode ? "私人房" : "公开房"), btn -> {
            // Flips the mode and keeps the label and the password box in step; leaving private
            // mode clears the password so it cannot leak into a later public-room payload.
            this.privateMode = !this.privateMode;
            btn.setMessage(Component.literal(this.privateMode ? "私人房" : "公开房"));
            if (this.passwordBox != null) {
                this.passwordBox.setEditable(this.privateMode);
                if (!this.privateMode) {
                    this.passwordBox.setValue("");
                }
            }
        }).bounds(panelX + 14, panelY + 62, 70, 20).build());
        this.passwordBox = new EditBox(this.font, panelX + 90, panelY + 62, 140, 20, Component.literal("房间密码"));
        this.passwordBox.setMaxLength(32);
        this.passwordBox.setHint(Component.literal("不填则为公开房"));
        // Editable only in private mode, which a re-init (a resize) keeps.
        this.passwordBox.setEditable(this.privateMode);
        this.addRenderableWidget(this.passwordBox);

        this.closeButton = this.addRenderableWidget(Button.builder(Component.literal("关闭"), btn -> this.onClose())
                .bounds(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .build());

        // Requests the room list as soon as the screen is laid out, then builds join buttons from
        // whatever directory is already held.
        UiChannelSender.sendRoomAction("__lobby__", "LIST_ROOMS");
        this.subscribed = true;
        this.rebuildJoinButtons();
    }

    @Override
    public void removed() {
        super.removed();
        // Unsubscribes only if a list request is still outstanding, so a second close sends
        // nothing.
        if (this.subscribed) {
            UiChannelSender.sendRoomAction("__lobby__", "UNSUB_ROOMS");
            this.subscribed = false;
        }
    }

    @Override
    public void tick() {
        super.tick();
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        // A new directory is detected by its sequence number; on a change the list jumps back to
        // the top and the buttons are rebuilt for the new contents.
        int seq = current == null ? Integer.MIN_VALUE : current.seq;
        if (seq != this.lastSeq) {
            this.roomScroll = 0;
            this.rebuildJoinButtons();
            this.lastSeq = seq;
        }

        // The enter button is active only while the player is in a room with a non-blank id.
        boolean inRoom = RoomSnapshotState.getCurrent() != null
                && RoomSnapshotState.getCurrent().roomId != null
                && !RoomSnapshotState.getCurrent().roomId.isBlank();
        if (this.enterRoomButton != null) {
            this.enterRoomButton.active = inRoom;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        // With no rooms there is nothing to scroll, so the event goes to the default handling.
        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        int rows = this.visibleRows();
        int maxStart = Math.max(0, current.rooms.size() - rows);
        // Scrolling down (negative amount) moves one row later and up moves one row earlier, each
        // clamped to 0..maxStart; the buttons are rebuilt because each one is bound to a specific
        // room index.
        if (verticalAmount < 0.0D) {
            this.roomScroll = Math.min(maxStart, this.roomScroll + 1);
            this.rebuildJoinButtons();
            return true;
        }
        if (verticalAmount > 0.0D) {
            this.roomScroll = Math.max(0, this.roomScroll - 1);
            this.rebuildJoinButtons();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Backgrounds and text are drawn first and super draws the widgets last, so buttons and
        // edit boxes sit on top of the panel.
        ctx.fill(0, 0, this.width, this.height, 0x66000000);

        int panelW = Math.min(460, this.width - 24);
        int panelH = Math.min(330, this.height - 24);
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        ctx.text(this.font, Component.literal("一起听歌 · 歌房大厅"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);

        ctx.text(this.font, Component.literal("创建歌房"), panelX + 14, panelY + 24, 0xFFFFFFFF, false);
        ctx.text(this.font, Component.literal("私人房需要密码"), panelX + 236, panelY + 68, 0xFFB8C3CC, false);

        this.drawCurrentStatus(ctx, panelX, panelY, panelW);
        this.drawRoomList(ctx, panelX, panelY, panelW, panelH);

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private void drawCurrentStatus(GuiGraphicsExtractor ctx, int panelX, int panelY, int panelW) {
        String currentRoom = RoomSnapshotState.getCurrent() != null
                && RoomSnapshotState.getCurrent().roomName != null
                ? RoomSnapshotState.getCurrent().roomName
                : "未加入";
        ctx.text(this.font, Component.literal("当前状态: " + currentRoom), panelX + 14, panelY + 92, 0xFFB8C3CC, false);
    }

    /**
     * Draws up to visibleRows() rooms starting at roomScroll, two lines per 22-pixel row: the
     * summary line and, below it, the current song; the y positions match those used for the join
     * buttons.
     */
    private void drawRoomList(GuiGraphicsExtractor ctx, int panelX, int panelY, int panelW, int panelH) {
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        int listX = panelX + 14;
        int listTitleY = panelY + 108;
        int listY = panelY + 122;
        int rowH = 22;

        ctx.text(this.font, Component.literal("歌房列表"), listX, listTitleY, 0xFFFFFFFF, false);

        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            ctx.text(this.font, Component.literal("暂无歌房，自己创建一个吧"), listX, listY, 0xFF7F8790, false);
            return;
        }

        int rows = this.visibleRows();
        for (int i = 0; i < rows; i++) {
            int idx = this.roomScroll + i;
            if (idx >= current.rooms.size()) {
                break;
            }
            RoomDirectoryItemModel item = current.rooms.get(idx);
            int rowY = listY + i * rowH;
            // A missing or blank song title falls back to a placeholder text.
            String currentSong = item.currentSongTitle == null || item.currentSongTitle.isBlank() ? "暂无歌曲" : item.currentSongTitle;
            String lockMark = item.locked ? "[私人]" : "[公开]";
            String line = lockMark + " " + item.roomName
                    + "  [" + item.memberCount + "人]  房主:" + item.hostName;
            ctx.text(this.font, Component.literal(trim(line, 34)), listX, rowY, 0xFFFFFFFF, false);
            ctx.text(this.font, Component.literal(trim(currentSong, 26)), listX + 8, rowY + 10, 0xFF96E9AF, false);
        }

        int maxStart = Math.max(0, current.rooms.size() - rows);
        // Shows the scroll position, not page numbers: with 10 rooms and 7 rows maxStart is 3, so
        // the label runs from "1 / 4" to "4 / 4" one row at a time.
        String page = (this.roomScroll + 1) + " / " + (maxStart + 1);
        ctx.text(this.font, Component.literal("滚轮翻页  " + page), panelX + panelW - 98, panelY + panelH - 42, 0xFF96E9AF, false);
    }

    /**
     * Removes every earlier join button from the screen, then creates one for each visible room,
     * so stale buttons never point at rooms that have scrolled away.
     */
    private void rebuildJoinButtons() {
        for (Button button : new ArrayList<Button>(this.joinButtons)) {
            this.removeWidget(button);
        }
        this.joinButtons.clear();

        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            return;
        }

        int panelW = Math.min(460, this.width - 24);
        int panelH = Math.min(330, this.height - 24);
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        int listY = panelY + 122;
        int rowH = 22;
        int rows = this.visibleRows();
        // A taller window shows more rows, so the offset is kept within the new last start.
        this.roomScroll = Math.min(this.roomScroll, Math.max(0, current.rooms.size() - rows));

        for (int i = 0; i < rows; i++) {
            int idx = this.roomScroll + i;
            if (idx >= current.rooms.size()) {
                break;
            }
            RoomDirectoryItemModel item = current.rooms.get(idx);
            // Each button captures its own item; locked rooms open the password screen, and open
            // rooms are joined directly with an empty password payload.
            Button join = Button.builder(Component.literal("加入"), btn -> {
                if (item.locked) {
                    if (this.minecraft != null) {
                        this.minecraft.setScreen(new MusicRoomPasswordScreen(item.roomId, item.roomName));
                    }
                } else {
                    UiChannelSender.sendRoomAction(item.roomId, "JOIN_ROOM", 0L, "");
                }
            }).bounds(panelX + panelW - 64, listY + i * rowH, 50, 16).build();
            this.joinButtons.add(this.addRenderableWidget(join));
        }
    }

    /**
     * Room list starts 122 pixels into the panel and 54 pixels are kept for the footer; a 330-high
     * panel gives (330 - 176) / 22 = 7 rows, and small windows still get at least 4 rows even if
     * they overflow.
     */
    private int visibleRows() {
        int panelH = Math.min(330, this.height - 24);
        int listStart = 122;
        int footerReserved = 54;
        int usable = panelH - listStart - footerReserved;
        return Math.max(4, usable / 22);
    }

    /**
     * Shortens text to max characters including a trailing ellipsis: a 40-character line with max
     * 34 keeps 33 characters plus "…"; null gives an empty string.
     */
    private String trim(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
