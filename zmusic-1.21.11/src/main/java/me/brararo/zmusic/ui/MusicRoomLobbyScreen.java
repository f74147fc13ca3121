/*
 * Builds the client-side room lobby: a panel with a create-room form, a public/private toggle with
 * a password field, and a scrollable list of rooms read from RoomDirectoryState. Each init sends
 * LIST_ROOMS and marks the screen subscribed, and closing it sends UNSUB_ROOMS once. On each tick
 * the screen compares the directory's seq with the last one seen. On a change it resets the scroll
 * and rebuilds the per-row join buttons, so the drawn rows and the clickable buttons come from the
 * same offset. Public rooms are joined directly with JOIN_ROOM, and locked ones go through
 * MusicRoomPasswordScreen.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomDirectoryItemModel;
import me.brararo.zmusic.protocol.RoomDirectoryModel;
import me.brararo.zmusic.sync.RoomDirectoryState;
import me.brararo.zmusic.sync.RoomSnapshotState;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MusicRoomLobbyScreen extends class_437 {

    private class_342 createBox;
    private class_342 passwordBox;
    private class_4185 createButton;
    private class_4185 refreshButton;
    private class_4185 enterRoomButton;
    private class_4185 closeButton;
    private class_4185 privateToggleButton;
    /**
     * Join buttons now on the screen, one per visible row; rebuildJoinButtons removes them all
     * before adding new ones, so rows from an older list do not stay clickable.
     */
    private final List<class_4185> joinButtons = new ArrayList<>();
    /**
     * Index of the first room shown, kept between 0 and rooms.size() minus visibleRows.
     */
    private int roomScroll = 0;
    /**
     * Directory seq seen at the last rebuild. Starting at Integer.MIN_VALUE, the same value the
     * tick uses for a missing directory, means no rebuild fires while nothing has arrived yet.
     */
    private int lastSeq = Integer.MIN_VALUE;
    /**
     * When true, the create action appends the password to its payload.
     */
    private boolean privateMode = false;
    /**
     * True once LIST_ROOMS has been sent, so method_25432 sends UNSUB_ROOMS only for a screen that
     * subscribed.
     */
    private boolean subscribed = false;

    public MusicRoomLobbyScreen() {
        super(class_2561.method_43470("一起听歌 · 歌房大厅"));
    }

    @Override
    protected void method_25426() {
        // The panel is at most 460x330 and shrinks to leave 12 px on each side; a 400x300 window
        // gives a 376x276 panel at (12, 12). render and rebuildJoinButtons repeat these formulas,
        // so they must stay identical for buttons to line up with the drawn rows.
        int panelW = Math.min(460, this.field_22789 - 24);
        int panelH = Math.min(330, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        this.createBox = new class_342(this.field_22793, panelX + 14, panelY + 36, 180, 20, class_2561.method_43470("房间名"));
        this.createBox.method_1880(24);
        this.createBox.method_47404(class_2561.method_43470("输入要创建的房间名"));
        this.method_37063(this.createBox);

        this.createButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("创建歌房"), b -> {
                    String text = this.createBox.method_1882();
                    // Blank names are ignored without any message.
                    if (text == null || text.isBlank()) return;
                    // The payload is the trimmed, lower-cased name, plus "|" and the trimmed
                    // password in private mode; "Chill Room" with password " abc " becomes "chill
                    // room|abc". Private mode with a blank password sends the bare name.
                    String payload = text.trim().toLowerCase();
                    if (this.privateMode) {
                        String pwd = this.passwordBox == null ? "" : this.passwordBox.method_1882();
                        if (pwd != null && !pwd.isBlank()) {
                            payload = payload + "|" + pwd.trim();
                        }
                    }
                    // Sent under the "__lobby__" id with 0L as the numeric argument.
                    UiChannelSender.sendRoomAction("__lobby__", "CREATE_ROOM", 0L, payload);
                })
                .method_46434(panelX + 200, panelY + 36, 80, 20)
                .method_46431());

        this.refreshButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("刷新"), b -> {
                    UiChannelSender.sendRoomAction("__lobby__", "LIST_ROOMS");
                    this.subscribed = true;
                })
                .method_46434(panelX + 286, panelY + 36, 60, 20)
                .method_46431());

        this.enterRoomButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("进入当前房间"), b -> {
                    // Does nothing unless a snapshot with a room id exists.
                    if (RoomSnapshotState.getCurrent() == null || RoomSnapshotState.getCurrent().roomId == null) {
                        return;
                    }
                    this.field_22787.method_1507(new MusicRoomScreen());
                })
                .method_46434(panelX + panelW - 110, panelY + 36, 96, 20)
                .method_46431());

        // The label is taken from privateMode at build time, so a re-init keeps the state that is
        // shown.
        this.privateToggleButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.privateMode ? "私人房" : "公开房"), b -> {
                    this.privateMode = !this.privateMode;
                    b.method_25355(class_2561.method_43470(this.privateMode ? "私人房" : "公开房"));
                    if (this.passwordBox != null) {
                        this.passwordBox.method_1888(this.privateMode);
                        // Leaving private mode clears the password, so switching back starts with
                        // an empty box.
                        if (!this.privateMode) this.passwordBox.method_1852("");
                    }
                })
                .method_46434(panelX + 14, panelY + 62, 70, 20)
                .method_46431());

        this.passwordBox = new class_342(this.field_22793, panelX + 90, panelY + 62, 140, 20, class_2561.method_43470("房间密码"));
        this.passwordBox.method_1880(32);
        this.passwordBox.method_47404(class_2561.method_43470("不填则为公开房"));
        // Editable only in private mode, which a re-init (a resize) keeps. The toggle button
        // switches it.
        this.passwordBox.method_1888(this.privateMode);
        this.method_37063(this.passwordBox);

        this.closeButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> this.method_25419())
                .method_46434(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .method_46431());

        // 进入页立即主动拉取一次房间列表。
        UiChannelSender.sendRoomAction("__lobby__", "LIST_ROOMS");
        // Every init, including a re-init on resize, sends LIST_ROOMS again.
        this.subscribed = true;

        // Builds buttons for whatever directory is already cached, before any new list arrives.
        rebuildJoinButtons();
    }

    @Override
    public void method_25432() {
        // Runs whenever this screen is replaced or closed, including when a join opens the
        // password prompt, so the subscription ends then too.
        super.method_25432();
        if (this.subscribed) {
            UiChannelSender.sendRoomAction("__lobby__", "UNSUB_ROOMS");
            this.subscribed = false;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        // A missing directory maps to Integer.MIN_VALUE, which matches the starting value of
        // lastSeq.
        int seq = current == null ? Integer.MIN_VALUE : current.seq;
        if (seq != this.lastSeq) {
            // A new directory starts from the top; the scroll is reset before the rebuild so
            // buttons are placed for offset 0.
            this.roomScroll = 0;
            rebuildJoinButtons();
            this.lastSeq = seq;
        }

        // The enter button is active only when the snapshot has a non-blank room id.
        boolean inRoom = RoomSnapshotState.getCurrent() != null
                && RoomSnapshotState.getCurrent().roomId != null
                && !RoomSnapshotState.getCurrent().roomId.isBlank();
        if (this.enterRoomButton != null) {
            this.enterRoomButton.field_22763 = inRoom;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        // With no rooms, scrolling falls through to the default handling.
        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        int visibleRows = this.visibleRows();
        // With 10 rooms and 7 visible rows, maxStart is 3; each wheel notch moves one row.
        int maxStart = Math.max(0, current.rooms.size() - visibleRows);
        // A negative vertical amount moves down the list; buttons are rebuilt at once so they
        // follow the drawn rows.
        if (verticalAmount < 0) {
            this.roomScroll = Math.min(maxStart, this.roomScroll + 1);
            rebuildJoinButtons();
            return true;
        }
        if (verticalAmount > 0) {
            this.roomScroll = Math.max(0, this.roomScroll - 1);
            rebuildJoinButtons();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole window before the panel, header and labels are drawn.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int panelW = Math.min(460, this.field_22789 - 24);
        int panelH = Math.min(330, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        context.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        context.method_51439(this.field_22793, class_2561.method_43470("一起听歌 · 歌房大厅"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        context.method_51439(this.field_22793, class_2561.method_43470("创建歌房"), panelX + 14, panelY + 24, 0xFFFFFFFF, false);
        context.method_51439(this.field_22793, class_2561.method_43470("私人房需要密码"), panelX + 236, panelY + 68, 0xFFB8C3CC, false);

        drawCurrentStatus(context, panelX, panelY, panelW);
        drawRoomList(context, panelX, panelY, panelW, panelH);
        // Widgets are drawn last, over the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawCurrentStatus(class_332 context, int panelX, int panelY, int panelW) {
        // Shows the joined room's name, or "未加入" when there is no snapshot or it has no name.
        String currentRoom = RoomSnapshotState.getCurrent() != null && RoomSnapshotState.getCurrent().roomName != null
                ? RoomSnapshotState.getCurrent().roomName : "未加入";
        context.method_51439(this.field_22793, class_2561.method_43470("当前状态: " + currentRoom), panelX + 14, panelY + 92, 0xFFB8C3CC, false);
    }

    private void drawRoomList(class_332 context, int panelX, int panelY, int panelW, int panelH) {
        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        int listX = panelX + 14;
        int listTitleY = panelY + 108;
        int listY = panelY + 122;
        int rowH = 22;

        context.method_51439(this.field_22793, class_2561.method_43470("歌房列表"), listX, listTitleY, 0xFFFFFFFF, false);
        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43470("暂无歌房，自己创建一个吧"), listX, listY, 0xFF7F8790, false);
            return;
        }

        int visibleRows = this.visibleRows();
        // Draws up to visibleRows rows starting at roomScroll and stops early at the end of the
        // list; each row has a summary line with the current song 10 px below it.
        for (int i = 0; i < visibleRows; i++) {
            int idx = this.roomScroll + i;
            if (idx >= current.rooms.size()) break;
            RoomDirectoryItemModel item = current.rooms.get(idx);

            int rowY = listY + i * rowH;
            String currentSong = item.currentSongTitle == null || item.currentSongTitle.isBlank() ? "暂无歌曲" : item.currentSongTitle;
            String lockMark = item.locked ? "[私人]" : "[公开]";
            String line = lockMark + " " + item.roomName + "  [" + item.memberCount + "人]  房主:" + item.hostName;
            // trim cuts the summary to 34 chars and the song title to 26.
            context.method_51439(this.field_22793, class_2561.method_43470(trim(line, 34)), listX, rowY, 0xFFFFFFFF, false);
            context.method_51439(this.field_22793, class_2561.method_43470(trim(currentSong, 26)), listX + 8, rowY + 10, 0xFF96E9AF, false);
        }

        // Counts scroll positions, not full pages: 10 rooms with 7 rows give 4, shown as "1 / 4"
        // to "4 / 4".
        int totalPages = Math.max(0, current.rooms.size() - visibleRows) + 1;
        String page = (this.roomScroll + 1) + " / " + totalPages;
        context.method_51439(this.field_22793, class_2561.method_43470("滚轮翻页  " + page), panelX + panelW - 98, panelY + panelH - 42, 0xFF96E9AF, false);
    }

    private void rebuildJoinButtons() {
        // Iterates over a copy of the list while removing each button from the screen's widgets.
        for (class_4185 b : new ArrayList<>(joinButtons)) {
            this.method_37066(b);
        }
        joinButtons.clear();

        RoomDirectoryModel current = RoomDirectoryState.getCurrent();
        if (current == null || current.rooms == null || current.rooms.isEmpty()) {
            return;
        }

        int panelW = Math.min(460, this.field_22789 - 24);
        int panelH = Math.min(330, this.field_22790 - 24);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        int listY = panelY + 122;
        int rowH = 22;
        int visibleRows = this.visibleRows();
        // A taller window shows more rows, so the offset is kept within the new last start.
        this.roomScroll = Math.min(this.roomScroll, Math.max(0, current.rooms.size() - visibleRows));

        for (int i = 0; i < visibleRows; i++) {
            int idx = this.roomScroll + i;
            if (idx >= current.rooms.size()) break;
            RoomDirectoryItemModel item = current.rooms.get(idx);
            // The lambda captures the item from this rebuild, so a click acts on the room that was
            // shown when the buttons were made.
            class_4185 join = class_4185.method_46430(class_2561.method_43470("加入"), b -> {
                        if (item.locked) {
                            // 私人房：弹出密码输入弹窗
                            if (this.field_22787 != null) {
                                // Locked rooms go through the password prompt, whose cancel button
                                // opens a new lobby.
                                this.field_22787.method_1507(new MusicRoomPasswordScreen(item.roomId, item.roomName));
                            }
                        } else {
                            // Public rooms are joined straight away with an empty password
                            // payload.
                            UiChannelSender.sendRoomAction(item.roomId, "JOIN_ROOM", 0L, "");
                        }
                    })
                    .method_46434(panelX + panelW - 64, listY + i * rowH, 50, 16)
                    .method_46431();
            joinButtons.add(this.method_37063(join));
        }
    }

    /**
     * Rows of 22 px fit between the list top at 122 and a 54 px footer, with a floor of 4. A
     * window at least 354 px tall gives panelH 330, usable 154 and 7 rows; a 250 px window gives
     * 226, then 50, then 2, which is raised to 4.
     */
    private int visibleRows() {
        int panelH = Math.min(330, this.field_22790 - 24);
        int listStart = 122;
        int footerReserved = 54;
        int usable = panelH - listStart - footerReserved;
        return Math.max(4, usable / 22);
    }

    /**
     * Keeps max-1 chars and adds an ellipsis, so the result is max chars long; max 34 on a 40-char
     * line keeps 33 plus "…". A null text gives "".
     */
    private String trim(String text, int max) {
        if (text == null) return "";
        if (text.length() <= max) return text;
        return text.substring(0, Math.max(0, max - 1)) + "…";
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
