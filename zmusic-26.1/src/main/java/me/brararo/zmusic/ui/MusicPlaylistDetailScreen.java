/*
 * Displays the songs of one playlist, picked by id and a global or personal flag, in a centred
 * panel whose controls send actions to the server through UiChannelSender. init lays out the fixed
 * controls, sizes the scroll list and asks for page 0. tick then reads the shared detail from
 * PlaylistDetailState, ignores it unless it matches this screen's id and flag, and requests
 * another page when the visible window moves. Per-row buttons are rebuilt only when the visible
 * row range changes or a new detail arrives, tracked through lastVisibleStart and lastVisibleEnd.
 * Rendering reads rows from the same loaded page, so rows and their buttons agree on which songs
 * are loaded.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.PlaylistDetailModel;
import me.brararo.zmusic.protocol.PlaylistSongItemModel;
import me.brararo.zmusic.sync.PlaylistDetailState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Shows one playlist's songs in a scrollable list. The server sends one page at a time, and only
 * the page holding the first visible row (the last row, once scrolled to the end) is requested.
 * Rows outside the loaded page show a placeholder and get no buttons.
 */
public final class MusicPlaylistDetailScreen extends Screen {
    /**
     * Together with global, decides which detail from PlaylistDetailState belongs to this screen;
     * a detail for another id or the other scope counts as not loaded.
     */
    private final String playlistId;
    private final boolean global;

    private EditBox jumpBox;
    private Button playSelfButton;

    private Button modeNormalButton;
    private Button modeLoopAllButton;
    private Button modeRandomButton;
    private Button modeSingleButton;

    private Button prevTrackButton;
    private Button nextTrackButton;
    private Button jumpButton;
    private Button backButton;

    /**
     * Buttons added for the visible loaded rows, two per row; kept so they can be removed from the
     * screen before each rebuild.
     */
    private final List<Button> rowButtons = new ArrayList<Button>();
    private final MusicScrollableList scrollList = new MusicScrollableList();

    /**
     * Page of the last request sent, -1 before any; it stops tick from sending the same request on
     * every tick while the answer is pending.
     */
    private int requestedPage = -1;
    /**
     * Visible row range the row buttons were last built for; compared on each non-forced rebuild.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    /**
     * Last detail seen by tick, compared by reference, so a new object from the shared state
     * triggers a rebuild even when the range is unchanged.
     */
    private PlaylistDetailModel lastDetail;

    public MusicPlaylistDetailScreen(String playlistId, boolean global) {
        super(Component.literal("歌单详情"));
        this.playlistId = playlistId;
        this.global = global;
    }

    @Override
    protected void init() {
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        // The argument joins source, id, scope and target with pipes; it uses the fixed room id
        // "__direct__" and 0L, as every direct playlist action on this screen does.
        this.playSelfButton = addRenderableWidget(Button.builder(Component.literal("\u64ad\u653e\u6b64\u6b4c\u5355"), btn ->
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PLAY", 0L,
                        "netease|" + playlistId + "|" + (global ? "global" : "personal") + "|self")
        ).bounds(panelX + 14, panelY + 34, 84, 20).build());
        this.playSelfButton.setTooltip(Tooltip.create(Component.literal("播放当前歌单给自己")));

        // Each mode button sends one fixed mode string; the screen does not mark a selected mode,
        // so any button can be pressed again.
        this.modeNormalButton = addRenderableWidget(Button.builder(Component.literal("\u987a\u5e8f"), btn ->
                UiChannelSender.sendDirectPlaylistMode("normal")
        ).bounds(panelX + 108, panelY + 34, 44, 20).build());
        this.modeLoopAllButton = addRenderableWidget(Button.builder(Component.literal("\u5217\u8868\u5faa\u73af"), btn ->
                UiChannelSender.sendDirectPlaylistMode("loop_all")
        ).bounds(panelX + 156, panelY + 34, 60, 20).build());
        this.modeRandomButton = addRenderableWidget(Button.builder(Component.literal("\u968f\u673a"), btn ->
                UiChannelSender.sendDirectPlaylistMode("random")
        ).bounds(panelX + 220, panelY + 34, 44, 20).build());
        this.modeSingleButton = addRenderableWidget(Button.builder(Component.literal("\u5355\u66f2"), btn ->
                UiChannelSender.sendDirectPlaylistMode("single")
        ).bounds(panelX + 268, panelY + 34, 44, 20).build());

        this.prevTrackButton = addRenderableWidget(Button.builder(Component.literal("\u4e0a\u4e00\u9996"), btn ->
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PREV", 0L, null)
        ).bounds(panelX + 14, panelY + panelH - 28, 60, 20).build());

        this.nextTrackButton = addRenderableWidget(Button.builder(Component.literal("\u4e0b\u4e00\u9996"), btn ->
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_NEXT", 0L, null)
        ).bounds(panelX + 80, panelY + panelH - 28, 60, 20).build());

        // Accepts up to 8 characters; nothing here checks that the text is a number, and the
        // trimmed text is sent as it is.
        this.jumpBox = new EditBox(this.font, panelX + 146, panelY + panelH - 28, 64, 20, Component.literal("跳转序号"));
        this.jumpBox.setMaxLength(8);
        this.jumpBox.setHint(Component.literal("序号"));
        addRenderableWidget(this.jumpBox);

        this.jumpButton = addRenderableWidget(Button.builder(Component.literal("\u8df3\u8f6c"), btn -> {
            String text = jumpBox.getValue();
            // A null or blank box sends nothing, and surrounding spaces are removed before
            // sending.
            if (text == null || text.isBlank()) return;
            UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_JUMP", 0L, text.trim());
        }).bounds(panelX + 216, panelY + panelH - 28, 46, 20).build());

        // Replaces this screen with the playlist home screen, so this screen's widgets and state
        // are dropped.
        this.backButton = addRenderableWidget(Button.builder(Component.literal("\u8fd4\u56de"), btn ->
                minecraft.setScreen(new MusicPlaylistHomeScreen())
        ).bounds(panelX + panelW - 70, panelY + panelH - 28, 56, 20).build());

        // The list must be configured before the forced rebuild reads its visible range. Page 0 is
        // requested here because tick sends no request while no matching detail exists.
        configureScrollList();
        requestDetail(0);
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void tick() {
        super.tick();

        PlaylistDetailModel detail = currentDetail();
        if (detail == null) {
            // Until a matching detail arrives, the list holds zero rows and tick sends no request,
            // so only the request from init is pending.
            scrollList.setTotalRows(0);
            rebuildRowButtonsIfNeeded(false);
            return;
        }

        // Takes the larger of the reported total and the loaded item count, so every loaded item
        // has a row even when songs is smaller than items.size().
        scrollList.setTotalRows(Math.max(detail.songs, detail.items.size()));
        // Each newly arrived detail may change the song count (the row layout) or give rows their
        // songs, so it clears the cached range to force a rebuild below.
        if (detail != lastDetail) {
            lastDetail = detail;
            markButtonsDirty();
        }

        // Guards against a page size of 0. The page wanted holds the first visible row, or the last
        // row once the list is scrolled to its end. Example: 45 songs, page size 20, rows 40 to 45
        // in view want page 2 (songs 41 to 45).
        int pageSize = Math.max(1, detail.pageSize);
        int lastRow = scrollList.getLastVisibleRowExclusive() - 1;
        int wantedRow = lastRow >= 0 && lastRow == scrollList.getTotalRows() - 1 ? lastRow : scrollList.getFirstVisibleRow();
        int desiredPage = wantedRow / pageSize;
        // Example: page 0 is loaded and page 2 is wanted with requestedPage 0, so page 2 is
        // requested once; after that requestedPage 2 blocks repeats until the answer arrives.
        if (detail.page != desiredPage && requestedPage != desiredPage) {
            requestDetail(desiredPage);
        }

        // Runs on every tick, so a range change from the list or a detail marked dirty above gets
        // fresh buttons.
        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        this.scrollList.configure(listLeft(), listTop(), listWidth(), listHeight(), rowH());
    }

    /**
     * Returns the shared current detail only if it has this playlist's id and the same global
     * flag; otherwise it returns null, which callers treat as not loaded.
     */
    private PlaylistDetailModel currentDetail() {
        PlaylistDetailModel detail = PlaylistDetailState.getCurrent();
        if (detail == null) return null;
        if (!this.playlistId.equals(detail.id)) return null;
        if (detail.global != this.global) return null;
        return detail;
    }

    /**
     * Records the page before sending so tick does not ask again while waiting; the action name
     * follows the global flag and the source is fixed.
     */
    private void requestDetail(int page) {
        this.requestedPage = page;
        UiChannelSender.sendPlaylistAction(global ? "DETAIL_GLOBAL" : "DETAIL_PERSONAL",
                "netease", playlistId, page, null);
    }

    /**
     * Replaces all row buttons with a fresh pair for each visible row whose song is in the loaded
     * page. Unless forced, it returns early when the visible range equals the cached one. The old
     * buttons are removed through a copy of the list and the list is cleared before the method
     * returns on a missing detail, so that case still leaves no row buttons.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        PlaylistDetailModel detail = currentDetail();
        int start = scrollList.getFirstVisibleRow();
        int end = scrollList.getLastVisibleRowExclusive();
        if (!force && start == lastVisibleStart && end == lastVisibleEnd) return;
        lastVisibleStart = start;
        lastVisibleEnd = end;

        for (Button btn : new ArrayList<Button>(rowButtons)) {
            removeWidget(btn);
        }
        rowButtons.clear();
        if (detail == null) return;

        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            PlaylistSongItemModel item = resolveLoadedItem(detail, absoluteIndex);
            // Rows outside the loaded page get no buttons; rendering shows a placeholder for them
            // instead.
            if (item == null) continue;
            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);

            // The lambda captures this row's item, so a click acts on the song the row showed when
            // it was built; a null or blank id sends nothing.
            Button playBtn = Button.builder(Component.literal("点播"), btn -> {
                if (item.id != null && !item.id.isBlank()) {
                    UiChannelSender.sendDirectPlay("-id:" + item.id);
                }
            }).bounds(panelX + panelW - 118, rowY + 1, 46, 18).build();
            playBtn.setTooltip(Tooltip.create(Component.literal("歌手: " + safe(item.singer))));

            // Jumps by the item's index field, the number printed at the start of its row text,
            // not by absoluteIndex.
            Button jumpSongBtn = Button.builder(Component.literal("跳到"), btn ->
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_JUMP", 0L, String.valueOf(item.index))
            ).bounds(panelX + panelW - 66, rowY + 1, 46, 18).build();
            jumpSongBtn.setTooltip(Tooltip.create(Component.literal("跳到歌单中的第 " + item.index + " 首")));

            rowButtons.add(addRenderableWidget(playBtn));
            rowButtons.add(addRenderableWidget(jumpSongBtn));
        }
    }

    /**
     * Maps an absolute row to an item of the loaded page, which covers rows page*pageSize up to
     * that value plus items.size(). Example: page 2, pageSize 20 and 5 items cover rows 40 to 44,
     * so row 43 gives items[3] and row 45 gives null.
     */
    private PlaylistSongItemModel resolveLoadedItem(PlaylistDetailModel detail, int absoluteIndex) {
        int pageSize = Math.max(1, detail.pageSize);
        int loadedStart = detail.page * pageSize;
        int loadedEnd = loadedStart + detail.items.size();
        if (absoluteIndex < loadedStart || absoluteIndex >= loadedEnd) return null;
        int localIndex = absoluteIndex - loadedStart;
        if (localIndex < 0 || localIndex >= detail.items.size()) return null;
        return detail.items.get(localIndex);
    }

    /**
     * Clearing the cached range to -1 makes the next non-forced rebuild compare it against a fresh
     * range instead of skipping.
     */
    private void markButtonsDirty() {
        lastVisibleStart = -1;
        lastVisibleEnd = -1;
    }

    /**
     * Sizes follow the window minus an 8-pixel margin on each side, clamped to widths of 330 to
     * 620 and heights of 240 to 380. A 400-wide window gives 384; a 300-wide window gives 330, and
     * panelX becomes -15.
     */
    private int panelW() { return Math.max(330, Math.min(620, this.width - 16)); }
    private int panelH() { return Math.max(240, Math.min(380, this.height - 16)); }
    /**
     * Rows are 20 pixels tall on windows up to 300 pixels high and 22 otherwise; the 18-pixel row
     * buttons at rowY + 1 fit either height.
     */
    private int rowH() { return this.height <= 300 ? 20 : 22; }

    private int listLeft() {
        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        return panelX + 14;
    }

    /**
     * The list starts 88 pixels below the panel top, below the control row and the text lines at
     * 62 and 78.
     */
    private int listTop() {
        int panelH = panelH();
        int panelY = (this.height - panelH) / 2;
        return panelY + 88;
    }

    private int listWidth() {
        int panelW = panelW();
        return panelW - 28;
    }

    /**
     * Leaves 88 pixels above the list and 38 below it for the bottom button row at panelH - 28; a
     * 240-pixel panel gives a 114-pixel list.
     */
    private int listHeight() {
        int panelH = panelH();
        return panelH - 126;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling can change which rows are visible, so the buttons are rebuilt at once instead
        // of on the next tick.
        if (scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // A click the list consumes is not passed on to other widgets, and the rows are rebuilt in
        // case the view moved.
        if (scrollList.mouseClicked(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (scrollList.mouseDragged(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Release does not rebuild; the click and drag handlers have already done so.
        if (scrollList.mouseReleased(click)) {
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with translucent black before the panel is drawn.
        ctx.fill(0, 0, this.width, this.height, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        PlaylistDetailModel detail = currentDetail();
        String title = "歌单详情";
        String subtitle = "加载中...";
        if (detail != null) {
            title = detail.name == null || detail.name.isBlank() ? playlistId : detail.name;
            subtitle = "共 " + detail.songs + " 首 | 来源: " + (detail.global ? "全服歌单" : "个人歌单") + " | 支持滚轮与右侧滑条浏览";
        }

        ctx.text(this.font, Component.literal(title), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.text(this.font, Component.literal(subtitle), panelX + 14, panelY + 62, 0xFF96E9AF, false);
        ctx.text(this.font, Component.literal("歌曲列表"), panelX + 14, panelY + 78, 0xFFFFFFFF, false);

        scrollList.drawBox(ctx);

        // There are three cases: no matching detail, a detail reporting no songs, or the visible
        // rows. The scrollbar is drawn only in the last case.
        if (detail == null) {
            ctx.text(this.font, Component.literal("正在加载歌单详情..."), listLeft(), listTop() + 8, 0xFFB8C3CC, false);
        } else if (detail.songs <= 0) {
            ctx.text(this.font, Component.literal("当前歌单没有歌曲"), listLeft(), listTop() + 8, 0xFFB8C3CC, false);
        } else {
            for (int absoluteIndex = scrollList.getFirstVisibleRow(); absoluteIndex < scrollList.getLastVisibleRowExclusive(); absoluteIndex++) {
                int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                PlaylistSongItemModel item = resolveLoadedItem(detail, absoluteIndex);
                boolean hover = scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);
                if (hover) {
                    ctx.fill(scrollList.getContentLeft() - 1, rowY, scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
                }

                if (item == null) {
                    // Placeholder rows number themselves from absoluteIndex + 1 because no item is
                    // loaded to supply an index.
                    ctx.text(this.font, Component.literal((absoluteIndex + 1) + ". 正在加载此区域..."), scrollList.getContentLeft(), rowY + 5, 0xFF7F8790, false);
                } else {
                    String line = item.index + ". " + safe(item.name) + " - " + safe(item.singer) + " [" + format(item.time) + "]";
                    // Reserves 120 pixels of content width for the row buttons before the text is
                    // trimmed.
                    ctx.text(this.font, Component.literal(trimByWidth(line, scrollList.getContentWidth() - 120)), scrollList.getContentLeft(), rowY + 5, hover ? 0xFF96E9AF : 0xFFFFFFFF, false);
                    if (hover) {
                        List<Component> lines = new ArrayList<Component>();
                        lines.add(Component.literal("完整歌名: " + safe(item.name)));
                        lines.add(Component.literal("歌手: " + safe(item.singer)));
                        lines.add(Component.literal("序号: " + item.index));
                        // The tooltip shows the untrimmed name, since the row text may have been
                        // cut.
                        ctx.setComponentTooltipForNextFrame(this.font, lines, mouseX + 8, mouseY + 8);
                    }
                }
            }

            scrollList.drawScrollbar(ctx);
        }

        // super draws the widgets last, so the buttons appear above the panel and the rows.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns s unchanged if it fits; otherwise it returns a prefix that leaves room for the
     * ellipsis, keeping at least 10 pixels even when maxWidth is tiny.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (this.font.width(s) <= maxWidth) return s;
        return this.font.plainSubstrByWidth(s, Math.max(10, maxWidth - this.font.width("…"))) + "…";
    }

    /**
     * Splits whole seconds into minutes and seconds: 245 gives 04:05, and 3725 gives 62:05 because
     * minutes are not capped at two digits.
     */
    private String format(long seconds) {
        long min = seconds / 60L;
        long sec = seconds % 60L;
        return String.format("%02d:%02d", min, sec);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
