/*
 * Shows one playlist's songs, loaded a page at a time, and sends playback, mode and jump commands
 * through UiChannelSender. Setup builds the fixed controls, sizes the scroll list and requests
 * page 0. Each tick reads PlaylistDetailState through currentDetail, which accepts only a detail
 * for this playlist id and global flag. The tick then sizes the list, requests the page under the
 * view and rebuilds the per-row buttons. Rows outside the loaded page are drawn as placeholders
 * and get no buttons. requestedPage, lastDetail and the cached visible range are shared between
 * tick, rebuild and the input handlers, so they are what keeps requests and rebuilds from
 * repeating.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.PlaylistDetailModel;
import me.brararo.zmusic.protocol.PlaylistSongItemModel;
import me.brararo.zmusic.sync.PlaylistDetailState;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class MusicPlaylistDetailScreen extends class_437 {
    /**
     * playlistId and global pick out which detail this screen accepts; both go into every detail
     * request and into the filter in currentDetail.
     */
    private final String playlistId;
    private final boolean global;

    private class_342 jumpBox;
    private class_4185 playSelfButton;
    private class_4185 modeNormalButton;
    private class_4185 modeLoopAllButton;
    private class_4185 modeRandomButton;
    private class_4185 modeSingleButton;
    private class_4185 prevTrackButton;
    private class_4185 nextTrackButton;
    private class_4185 jumpButton;
    private class_4185 backButton;

    /**
     * Holds only the per-row buttons, so they can be removed and recreated without touching the
     * fixed controls built in setup.
     */
    private final List<class_4185> rowButtons = new ArrayList<>();

    /**
     * Owns scroll position and row geometry; the tick keeps its total row count in step with the
     * current detail.
     */
    private final MusicScrollableList scrollList = new MusicScrollableList();

    /**
     * The -1 values mean "nothing yet". A null lastDetail makes the first matching detail always
     * force a button rebuild.
     */
    private int requestedPage = -1;
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    private PlaylistDetailModel lastDetail;

    public MusicPlaylistDetailScreen(String playlistId, boolean global) {
        super(class_2561.method_43470("歌单详情"));
        this.playlistId = playlistId;
        this.global = global;
    }

    @Override
    protected void method_25426() {
        // The panel is centred, so panelX or panelY goes negative when the clamped size exceeds
        // the screen.
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // The payload is pipe-separated: source, playlist id, "global" or "personal", then "self".
        playSelfButton = method_37063(class_4185.method_46430(class_2561.method_43470("播放此歌单"), btn ->
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PLAY", 0, "netease|" + playlistId + "|" + (global ? "global" : "personal") + "|self"))
                .method_46434(panelX + 14, panelY + 34, 84, 20)
                .method_46431());
        playSelfButton.method_47400(class_7919.method_47407(class_2561.method_43470("播放当前歌单给自己")));

        modeNormalButton = method_37063(class_4185.method_46430(class_2561.method_43470("顺序"), btn -> UiChannelSender.sendDirectPlaylistMode("normal"))
                .method_46434(panelX + 108, panelY + 34, 44, 20)
                .method_46431());

        modeLoopAllButton = method_37063(class_4185.method_46430(class_2561.method_43470("列表循环"), btn -> UiChannelSender.sendDirectPlaylistMode("loop_all"))
                .method_46434(panelX + 156, panelY + 34, 60, 20)
                .method_46431());

        modeRandomButton = method_37063(class_4185.method_46430(class_2561.method_43470("随机"), btn -> UiChannelSender.sendDirectPlaylistMode("random"))
                .method_46434(panelX + 220, panelY + 34, 44, 20)
                .method_46431());

        modeSingleButton = method_37063(class_4185.method_46430(class_2561.method_43470("单曲"), btn -> UiChannelSender.sendDirectPlaylistMode("single"))
                .method_46434(panelX + 268, panelY + 34, 44, 20)
                .method_46431());

        // Previous and next carry no payload, only the action name.
        prevTrackButton = method_37063(class_4185.method_46430(class_2561.method_43470("上一首"), btn ->
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PREV", 0, null))
                .method_46434(panelX + 14, panelY + panelH - 28, 60, 20)
                .method_46431());

        nextTrackButton = method_37063(class_4185.method_46430(class_2561.method_43470("下一首"), btn ->
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_NEXT", 0, null))
                .method_46434(panelX + 80, panelY + panelH - 28, 60, 20)
                .method_46431());

        jumpBox = new class_342(this.field_22793, panelX + 146, panelY + panelH - 28, 64, 20, class_2561.method_43470("跳转序号"));
        // Input is capped at 8 characters.
        jumpBox.method_1880(8);
        jumpBox.method_47404(class_2561.method_43470("序号"));
        method_37063(jumpBox);

        // Blank input sends nothing; otherwise the trimmed text is sent as typed, with no number
        // check on this side.
        jumpButton = method_37063(class_4185.method_46430(class_2561.method_43470("跳转"), btn -> {
                    String text = jumpBox.method_1882();
                    if (text == null || text.isBlank()) {
                        return;
                    }
                    UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_JUMP", 0, text.trim());
                })
                .method_46434(panelX + 216, panelY + panelH - 28, 46, 20)
                .method_46431());

        backButton = method_37063(class_4185.method_46430(class_2561.method_43470("返回"), btn ->
                        this.field_22787.method_1507(new MusicPlaylistHomeScreen()))
                .method_46434(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .method_46431());

        // Must run before the rebuild below, which reads the visible rows from the scroll list.
        configureScrollList();

        // requestDetail records page 0 as pending, so the tick won't send the same request again
        // while waiting. The forced rebuild then clears any rows; if no matching detail exists
        // yet, it adds none.
        requestDetail(0);
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void method_25393() {
        super.method_25393();

        PlaylistDetailModel detail = currentDetail();
        // With nothing matching, the row count drops to 0, and the rebuild removes stale row
        // buttons if the visible range changed.
        if (detail == null) {
            scrollList.setTotalRows(0);
            rebuildRowButtonsIfNeeded(false);
            return;
        }

        // Taking the larger value keeps every loaded item reachable even when the song count is
        // smaller than the item list.
        scrollList.setTotalRows(Math.max(detail.songs, detail.items.size()));

        // The rebuild skips when the visible range is unchanged. Each newly arrived detail (a new
        // total or a new page) clears the cached range so buttons get built again.
        if (detail != lastDetail) {
            lastDetail = detail;
            markButtonsDirty();
        }

        // Clamped to 1 so the division below can't be by zero. The page wanted holds the first
        // visible row, or the last row once the list is scrolled to its end. Example: 45 songs,
        // page size 20, rows 40 to 45 in view want page 2 (songs 41 to 45).
        int pageSize = Math.max(1, detail.pageSize);
        int lastRow = scrollList.getLastVisibleRowExclusive() - 1;
        int wantedRow = lastRow >= 0 && lastRow == scrollList.getTotalRows() - 1 ? lastRow : scrollList.getFirstVisibleRow();
        int desiredPage = wantedRow / pageSize;
        // A request is sent only when the loaded page differs and that page isn't already the
        // pending one, so scrolling within one page sends nothing.
        if (detail.page != desiredPage && requestedPage != desiredPage) {
            requestDetail(desiredPage);
        }

        // Runs after markButtonsDirty so a new detail rebuilds in the same tick.
        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        scrollList.configure(listLeft(), listTop(), listWidth(), listHeight(), rowH());
    }

    /**
     * A detail for another playlist, or for the same id from the other source, counts as not
     * loaded. The screen then shows its loading text until a matching one arrives.
     */
    private PlaylistDetailModel currentDetail() {
        PlaylistDetailModel detail = PlaylistDetailState.getCurrent();
        if (detail == null) {
            return null;
        }
        if (!playlistId.equals(detail.id)) {
            return null;
        }
        if (detail.global != global) {
            return null;
        }
        return detail;
    }

    /**
     * The page is recorded before sending so the tick's pending check sees it right away.
     */
    private void requestDetail(int page) {
        requestedPage = page;
        UiChannelSender.sendPlaylistAction(global ? "DETAIL_GLOBAL" : "DETAIL_PERSONAL", "netease", playlistId, page, null);
    }

    /**
     * With force false, the rebuild is skipped while the scroll list reports the same start and
     * end as last time. The cached range is updated even when there is no detail, so a later
     * detail relies on markButtonsDirty to trigger a rebuild.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        PlaylistDetailModel detail = currentDetail();

        int start = scrollList.getFirstVisibleRow();
        int end = scrollList.getLastVisibleRowExclusive();

        if (!force && start == lastVisibleStart && end == lastVisibleEnd) {
            return;
        }

        lastVisibleStart = start;
        lastVisibleEnd = end;

        // Every row button is removed from the screen first; rows are then recreated only for
        // items on the loaded page.
        for (class_4185 btn : new ArrayList<>(rowButtons)) {
            method_37066(btn);
        }
        rowButtons.clear();

        if (detail == null) {
            return;
        }

        int panelW = panelW();
        int panelX = (this.field_22789 - panelW) / 2;

        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            PlaylistSongItemModel item = resolveLoadedItem(detail, absoluteIndex);
            if (item == null) {
                continue;
            }
            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);

            // Each button captures its own item. A missing or blank id makes the click do nothing;
            // otherwise the id is sent with the "-id:" prefix.
            class_4185 playBtn = class_4185.method_46430(class_2561.method_43470("点播"), btn -> {
                        if (item.id == null || item.id.isBlank()) {
                            return;
                        }
                        UiChannelSender.sendDirectPlay("-id:" + item.id);
                    })
                    .method_46434(panelX + panelW - 118, rowY + 1, 46, 18)
                    .method_46431();
            playBtn.method_47400(class_7919.method_47407(class_2561.method_43470("歌手: " + safe(item.singer))));

            // Jumps by the item's own index value, not by its row position.
            class_4185 jumpSongBtn = class_4185.method_46430(class_2561.method_43470("跳到"), btn -> {
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_JUMP", 0, String.valueOf(item.index));
                    })
                    .method_46434(panelX + panelW - 66, rowY + 1, 46, 18)
                    .method_46431();
            jumpSongBtn.method_47400(class_7919.method_47407(class_2561.method_43470("跳到歌单中的第 " + item.index + " 首")));

            rowButtons.add(method_37063(playBtn));
            rowButtons.add(method_37063(jumpSongBtn));
        }
    }

    /**
     * Maps a list row to an item on the loaded page. Example: page size 20, page 2, 5 items loaded
     * gives rows 40 to 44; row 42 returns item 2, and row 45 or row 39 returns null.
     */
    private PlaylistSongItemModel resolveLoadedItem(PlaylistDetailModel detail, int absoluteIndex) {
        int pageSize = Math.max(1, detail.pageSize);
        int loadedStart = detail.page * pageSize;
        int loadedEnd = loadedStart + detail.items.size();
        if (absoluteIndex < loadedStart || absoluteIndex >= loadedEnd) {
            return null;
        }
        int localIndex = absoluteIndex - loadedStart;
        if (localIndex < 0 || localIndex >= detail.items.size()) {
            return null;
        }
        return detail.items.get(localIndex);
    }

    /**
     * Clearing the cached range makes the next unforced rebuild see a change, unless the scroll
     * list itself reports -1 for both ends.
     */
    private void markButtonsDirty() {
        lastVisibleStart = -1;
        lastVisibleEnd = -1;
    }

    private int panelW() {
        // Screen width minus a 16 px margin, clamped to 330..620. Widths of 400, 1000 and 300 give
        // 384, 620 and 330.
        return Math.max(330, Math.min(620, this.field_22789 - 16));
    }

    private int panelH() {
        // Same rule for height, clamped to 240..380.
        return Math.max(240, Math.min(380, this.field_22790 - 16));
    }

    private int rowH() {
        // Screens 300 px tall or shorter get 20 px rows; taller ones get 22 px rows.
        return this.field_22790 <= 300 ? 20 : 22;
    }

    private int listLeft() {
        int panelW = panelW();
        int panelX = (this.field_22789 - panelW) / 2;
        return panelX + 14;
    }

    private int listTop() {
        int panelH = panelH();
        int panelY = (this.field_22790 - panelH) / 2;
        // Starts below the subtitle at +62 and the list heading at +78.
        return panelY + 88;
    }

    private int listWidth() {
        int panelW = panelW();
        return panelW - 28;
    }

    private int listHeight() {
        int panelH = panelH();
        // Leaves 88 px above for the header and mode buttons and 38 px below. The bottom buttons
        // sit at panelH - 28, 10 px under the list.
        return panelH - 126;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Rebuilds at once when the list consumed the scroll, so row buttons follow their rows
        // without waiting a tick.
        if (scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (scrollList.mouseClicked(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (scrollList.mouseDragged(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // No rebuild on release; any change in the visible range is picked up by the next tick.
        if (scrollList.mouseReleased(click)) {
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then draws the panel body and a 22 px header strip.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        PlaylistDetailModel detail = currentDetail();
        String title = "歌单详情";
        String subtitle = "加载中...";

        if (detail != null) {
            // Falls back to the playlist id when the name is missing or blank.
            title = (detail.name == null || detail.name.isBlank()) ? playlistId : detail.name;
            subtitle = "共 " + detail.songs + " 首 | 来源: " + (detail.global ? "全服歌单" : "个人歌单") + " | 支持滚轮与右侧滑条浏览";
        }

        ctx.method_51439(this.field_22793, class_2561.method_43470(title), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470(subtitle), panelX + 14, panelY + 62, 0xFF96E9AF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("歌曲列表"), panelX + 14, panelY + 78, 0xFFFFFFFF, false);

        scrollList.drawBox(ctx);

        // Both early exits still call the superclass render, so the fixed buttons stay drawn.
        if (detail == null) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("正在加载歌单详情..."), listLeft(), listTop() + 8, 0xFFB8C3CC, false);
            super.method_25394(ctx, mouseX, mouseY, delta);
            return;
        }

        if (detail.songs <= 0) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("当前歌单没有歌曲"), listLeft(), listTop() + 8, 0xFFB8C3CC, false);
            super.method_25394(ctx, mouseX, mouseY, delta);
            return;
        }

        for (int absoluteIndex = scrollList.getFirstVisibleRow(); absoluteIndex < scrollList.getLastVisibleRowExclusive(); absoluteIndex++) {
            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
            PlaylistSongItemModel item = resolveLoadedItem(detail, absoluteIndex);
            boolean hover = scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);

            if (hover) {
                ctx.method_25294(scrollList.getContentLeft() - 1, rowY, scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
            }

            if (item == null) {
                // Rows not on the loaded page show a placeholder numbered from absoluteIndex + 1,
                // while the tick requests their page.
                ctx.method_51439(this.field_22793, class_2561.method_43470((absoluteIndex + 1) + ". 正在加载此区域..."), scrollList.getContentLeft(), rowY + 5, 0xFF7F8790, false);
                continue;
            }

            String line = item.index + ". " + safe(item.name) + " - " + safe(item.singer) + " [" + format(item.time) + "]";
            // Subtracting 120 keeps the text clear of the two row buttons on the right.
            ctx.method_51439(this.field_22793, class_2561.method_43470(trimByWidth(line, scrollList.getContentWidth() - 120)), scrollList.getContentLeft(), rowY + 5, hover ? 0xFF96E9AF : 0xFFFFFFFF, false);

            if (hover) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(class_2561.method_43470("完整歌名: " + safe(item.name)));
                lines.add(class_2561.method_43470("歌手: " + safe(item.singer)));
                lines.add(class_2561.method_43470("序号: " + item.index));
                // The tooltip is drawn from inside the row loop, at most once per frame for the
                // hovered row.
                ctx.method_51434(this.field_22793, lines, mouseX + 8, mouseY + 8);
            }
        }

        scrollList.drawScrollbar(ctx);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.field_22793.method_1727(s) <= maxWidth) {
            return s;
        }
        // Text is cut to the width left after the ellipsis, never below 10 px, and the ellipsis is
        // then appended.
        return this.field_22793.method_27523(s, Math.max(10, maxWidth - this.field_22793.method_1727("…"))) + "…";
    }

    private String format(long seconds) {
        // Minutes don't wrap into hours: 185 gives "03:05" and 3725 gives "62:05".
        long min = seconds / 60;
        long sec = seconds % 60;
        return String.format("%02d:%02d", min, sec);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
