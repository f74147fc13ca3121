/*
 * Shows the playlist library for the "netease" platform, with a personal tab and a global tab, and
 * lets the user import, view, play or delete playlists. A tab click clears the shared
 * PlaylistDirectoryState and sends a LIST request through UiChannelSender. The reply later shows
 * up in that shared state, and the periodic update reads it back through currentDirectory and
 * passes its row count to MusicScrollableList. Buttons exist only for the rows currently visible
 * and are rebuilt when that range or the directory changes. Rendering draws the row text and
 * tooltips itself and lets the superclass draw the buttons.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.PlaylistDirectoryModel;
import me.brararo.zmusic.protocol.PlaylistSummaryItemModel;
import me.brararo.zmusic.sync.PlaylistDirectoryState;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * 歌单首页：点歌姬式列表。
 */
public final class MusicPlaylistHomeScreen extends class_437 {
    /**
     * Selects the scope. False means personal. It decides which LIST request is sent, which
     * directory scope currentDirectory accepts, and which row buttons and text width each row
     * gets.
     */
    private boolean globalTab = false;

    private class_4185 tabPersonalButton;
    private class_4185 tabGlobalButton;
    private class_4185 importPersonalButton;
    private class_4185 importGlobalButton;
    private class_4185 backButton;
    private class_342 importBox;

    /**
     * Holds only the buttons added for visible rows, so a rebuild can remove them without touching
     * the tab, import and back buttons.
     */
    private final List<class_4185> rowButtons = new ArrayList<class_4185>();
    private final MusicScrollableList scrollList = new MusicScrollableList();

    /**
     * This pair caches the last visible row range and also acts as a dirty flag. markButtonsDirty
     * sets both to -1, so the next unforced rebuild proceeds whenever the list reports any other
     * range.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    /**
     * Compared by reference, so each newly published directory object counts as a change even when
     * its contents look the same.
     */
    private PlaylistDirectoryModel lastDirectory;

    public MusicPlaylistHomeScreen() {
        super(class_2561.method_43470("歌单首页"));
    }

    @Override
    protected void method_25426() {
        // The panel is centred on the screen. For example, a width of 854 gives panelW 620 and
        // panelX (854-620)/2 = 117.
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Clearing the shared state first means an older directory, even one of the same scope, is
        // not shown until the new reply arrives. The loading text appears meanwhile. Resetting the
        // offset and row count returns the list to the top, and marking the buttons dirty makes
        // the next update rebuild them.
        this.tabPersonalButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("个人歌单"), btn -> {
            this.globalTab = false;
            PlaylistDirectoryState.clear();
            this.scrollList.setScrollOffset(0);
            this.scrollList.setTotalRows(0);
            this.requestList();
            this.markButtonsDirty();
        }).method_46434(panelX + 14, panelY + 30, 80, 20).method_46431());

        this.tabGlobalButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("全服歌单"), btn -> {
            this.globalTab = true;
            PlaylistDirectoryState.clear();
            this.scrollList.setScrollOffset(0);
            this.scrollList.setTotalRows(0);
            this.requestList();
            this.markButtonsDirty();
        }).method_46434(panelX + 100, panelY + 30, 80, 20).method_46431());

        // The field is at least 120 wide, otherwise panelW - 210 (410 for a 620 panel). This
        // leaves room for the two import buttons. Input is capped at 256 characters.
        this.importBox = new class_342(this.field_22793, panelX + 14, panelY + panelH - 56, Math.max(120, panelW - 210), 20, class_2561.method_43470("歌单链接或ID"));
        this.importBox.method_1880(256);
        this.importBox.method_47404(class_2561.method_43470("输入网易云歌单链接或纯ID"));
        this.method_37063(this.importBox);

        // The two 56-wide buttons start 132 and 70 from the panel's right edge. That leaves a
        // 6-pixel gap between them and a 14-pixel margin on the right, since 70 - 56 = 14.
        int importBtnX = panelX + panelW - 132;
        // Blank input is ignored. Otherwise the trimmed text goes out as the payload with a null
        // id and 0, and the field is cleared right after sending. No list refresh is requested
        // here.
        this.importPersonalButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("导入个人"), btn -> {
            String text = this.importBox.method_1882();
            if (text == null || text.isBlank()) return;
            UiChannelSender.sendPlaylistAction("IMPORT_PERSONAL", "netease", null, 0, text.trim());
            this.importBox.method_1852("");
        }).method_46434(importBtnX, panelY + panelH - 56, 56, 20).method_46431());

        this.importGlobalButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("导入全服"), btn -> {
            String text = this.importBox.method_1882();
            if (text == null || text.isBlank()) return;
            UiChannelSender.sendPlaylistAction("IMPORT_GLOBAL", "netease", null, 0, text.trim());
            this.importBox.method_1852("");
        }).method_46434(importBtnX + 62, panelY + panelH - 56, 56, 20).method_46431());

        this.backButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("返回"), btn -> this.field_22787.method_1507(new MusicMainScreen()))
                .method_46434(panelX + panelW - 70, panelY + panelH - 28, 56, 20).method_46431());

        // The scroll list must be configured before the first rebuild, because the rebuild reads
        // the visible range and row positions from it.
        this.configureScrollList();

        this.requestList();
        // The rebuild is forced because the cached range does not matter yet. If no matching
        // directory has arrived, it just records the range and adds no buttons.
        this.rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void method_25393() {
        super.method_25393();

        PlaylistDirectoryModel dir = this.currentDirectory();
        int count = dir == null ? 0 : dir.items.size();

        // The row count is pushed on every call, so the scrollable range follows the directory
        // size. A null directory gives 0.
        this.scrollList.setTotalRows(count);

        // Each newly arrived directory rebuilds the buttons, even with the same count and scope,
        // since its items may differ.
        if (dir != this.lastDirectory) {
            this.lastDirectory = dir;
            this.markButtonsDirty();
        }

        // This rebuild is unforced, so it does work only when the visible range changed or the
        // buttons were marked dirty above.
        this.rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        this.scrollList.configure(this.listLeft(), this.listTop(), this.listWidth(), this.listHeight(), this.rowH());
    }

    /**
     * Accepts the shared directory only if its platform is "netease" (case-insensitive) and its
     * scope matches the current tab. Otherwise it returns null, which the screen treats as still
     * loading. For example, a "global" directory seen while on the personal tab yields null, and
     * so does a null platform.
     */
    private PlaylistDirectoryModel currentDirectory() {
        PlaylistDirectoryModel dir = PlaylistDirectoryState.getCurrent();
        if (dir == null) {
            return null;
        }
        if (!"netease".equalsIgnoreCase(dir.platform)) {
            return null;
        }
        if (this.globalTab && !"global".equalsIgnoreCase(dir.scope)) {
            return null;
        }
        if (!this.globalTab && !"personal".equalsIgnoreCase(dir.scope)) {
            return null;
        }
        return dir;
    }

    private void requestList() {
        if (this.globalTab) {
            UiChannelSender.sendPlaylistAction("LIST_GLOBAL", "netease", null, 0, null);
        } else {
            UiChannelSender.sendPlaylistAction("LIST_PERSONAL", "netease", null, 0, null);
        }
    }

    /**
     * Removes every previous row button, then adds buttons for rows in [start, end), clamped to
     * the item count. For 5 items and a visible range of 3..8 this gives rows 3 and 4. A start of
     * 7 clamps to 5..5, so no buttons are made.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        PlaylistDirectoryModel dir = this.currentDirectory();
        int start = this.scrollList.getFirstVisibleRow();
        int end = this.scrollList.getLastVisibleRowExclusive();

        if (!force && start == this.lastVisibleStart && end == this.lastVisibleEnd) {
            return;
        }
        // The range is recorded before the empty-directory return, so an empty or missing
        // directory still updates the cache.
        this.lastVisibleStart = start;
        this.lastVisibleEnd = end;

        for (class_4185 btn : new ArrayList<class_4185>(this.rowButtons)) {
            this.method_37066(btn);
        }
        this.rowButtons.clear();

        if (dir == null || dir.items == null || dir.items.isEmpty()) {
            return;
        }

        int panelW = this.panelW();
        int panelX = (this.field_22789 - panelW) / 2;

        int safeStart = Math.max(0, Math.min(start, dir.items.size()));
        int safeEnd = Math.max(safeStart, Math.min(end, dir.items.size()));

        for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
            PlaylistSummaryItemModel item = dir.items.get(absoluteIndex);
            int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);

            // Global rows get view and play buttons at panelW-118 and panelW-66, each 46 wide with
            // a 6-pixel gap. Personal rows add delete in the last slot, which shifts view and play
            // left by 52.
            if (this.globalTab) {
                class_4185 detailBtn = class_4185.method_46430(class_2561.method_43470("查看"),
                        btn -> this.field_22787.method_1507(new MusicPlaylistDetailScreen(item.id, item.global)))
                        .method_46434(panelX + panelW - 118, rowY + 1, 46, 18).method_46431();
                detailBtn.method_47400(class_7919.method_47407(class_2561.method_43470("歌单ID: " + safe(item.id) + "\n歌单名: " + safe(item.name))));

                // The lambda captures this row's item. The payload takes its scope from
                // item.global, not from the tab. For example, id "123" with global false sends
                // "netease|123|personal|self".
                class_4185 playBtn = class_4185.method_46430(class_2561.method_43470("播放"), btn -> UiChannelSender.sendRoomAction(
                                "__direct__",
                                "DIRECT_PLAYLIST_PLAY",
                                0L,
                                "netease|" + item.id + "|" + (item.global ? "global" : "personal") + "|self"))
                        .method_46434(panelX + panelW - 66, rowY + 1, 46, 18).method_46431();
                playBtn.method_47400(class_7919.method_47407(class_2561.method_43470("播放此歌单给自己\n歌单ID: " + safe(item.id))));

                this.rowButtons.add(this.method_37063(detailBtn));
                this.rowButtons.add(this.method_37063(playBtn));
            } else {
                class_4185 detailBtn = class_4185.method_46430(class_2561.method_43470("查看"),
                        btn -> this.field_22787.method_1507(new MusicPlaylistDetailScreen(item.id, item.global)))
                        .method_46434(panelX + panelW - 170, rowY + 1, 46, 18).method_46431();
                detailBtn.method_47400(class_7919.method_47407(class_2561.method_43470("歌单ID: " + safe(item.id) + "\n歌单名: " + safe(item.name))));

                class_4185 playBtn = class_4185.method_46430(class_2561.method_43470("播放"), btn -> UiChannelSender.sendRoomAction(
                                "__direct__",
                                "DIRECT_PLAYLIST_PLAY",
                                0L,
                                "netease|" + item.id + "|" + (item.global ? "global" : "personal") + "|self"))
                        .method_46434(panelX + panelW - 118, rowY + 1, 46, 18).method_46431();
                playBtn.method_47400(class_7919.method_47407(class_2561.method_43470("播放此歌单给自己\n歌单ID: " + safe(item.id))));

                // Sends DELETE_PERSONAL with the item's id. The screen does not re-request the
                // list afterwards.
                class_4185 deleteBtn = class_4185.method_46430(class_2561.method_43470("删除"), btn -> UiChannelSender.sendPlaylistAction(
                                "DELETE_PERSONAL", "netease", item.id, 0, null))
                        .method_46434(panelX + panelW - 66, rowY + 1, 46, 18).method_46431();
                deleteBtn.method_47400(class_7919.method_47407(class_2561.method_43470("删除个人歌单\n歌单ID: " + safe(item.id))));

                this.rowButtons.add(this.method_37063(detailBtn));
                this.rowButtons.add(this.method_37063(playBtn));
                this.rowButtons.add(this.method_37063(deleteBtn));
            }
        }
    }

    private void markButtonsDirty() {
        this.lastVisibleStart = -1;
        this.lastVisibleEnd = -1;
    }

    /**
     * The width is the screen width minus 16, kept within 400..620. A 500-wide screen gives 484. A
     * 300-wide screen still gives 400, which makes panelX negative: (300-400)/2 = -50.
     */
    private int panelW() {
        return Math.max(400, Math.min(620, this.field_22789 - 16));
    }

    private int panelH() {
        return Math.max(250, Math.min(360, this.field_22790 - 16));
    }

    /**
     * Short screens (height 300 or less) use 20-pixel rows, others 22.
     */
    private int rowH() {
        return this.field_22790 <= 300 ? 20 : 22;
    }

    private int listLeft() {
        int panelW = this.panelW();
        int panelX = (this.field_22789 - panelW) / 2;
        return panelX + 14;
    }

    private int listTop() {
        int panelH = this.panelH();
        int panelY = (this.field_22790 - panelH) / 2;
        // The offset of 76 puts the list below the tabs (30 + 20) and the list label at 58.
        return panelY + 76;
    }

    private int listWidth() {
        int panelW = this.panelW();
        return panelW - 28;
    }

    private int listHeight() {
        int panelH = this.panelH();
        // Subtracting 148 leaves room for the import area. For a 360-high panel the list ends at
        // panelY+288, just above the import label at panelY+292. For a 250-high panel it ends at
        // 178, just above the label at 182.
        return panelH - 148;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When the list consumes the scroll, the rebuild is forced so the buttons move with the
        // new offset in the same event. It does not wait for the next update.
        if (this.scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (this.scrollList.mouseClicked(click)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (this.scrollList.mouseDragged(click)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Release triggers no rebuild, because each drag step already rebuilt the buttons.
        if (this.scrollList.mouseReleased(click)) {
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draws a dimmed full-screen overlay, the panel body and a 22-pixel header bar.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        int panelW = this.panelW();
        int panelH = this.panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        ctx.method_51439(this.field_22793, class_2561.method_43470("点歌姬歌单库"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("当前分类: " + (this.globalTab ? "全服歌单" : "个人歌单")),
                panelX + 200, panelY + 35, 0xFF96E9AF, false);

        ctx.method_51439(this.field_22793, class_2561.method_43470("歌单列表"), panelX + 14, panelY + 58, 0xFFFFFFFF, false);

        this.scrollList.drawBox(ctx);

        PlaylistDirectoryModel dir = this.currentDirectory();
        // A null directory shows the loading text, and an empty one shows "no playlists in this
        // category". The scrollbar is drawn only when there are rows.
        if (dir == null) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("正在加载歌单列表..."), this.listLeft(), this.listTop() + 8, 0xFFB8C3CC, false);
        } else if (dir.items.isEmpty()) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("当前分类下暂无歌单"), this.listLeft(), this.listTop() + 8, 0xFFB8C3CC, false);
        } else {
            int safeStart = Math.max(0, Math.min(this.scrollList.getFirstVisibleRow(), dir.items.size()));
            int safeEnd = Math.max(safeStart, Math.min(this.scrollList.getLastVisibleRowExclusive(), dir.items.size()));

            // This width matches the button columns: 176 covers the three personal buttons and 120
            // covers the two global ones. The trimmed row text therefore stops before the buttons.
            int reservedButtonWidth = this.globalTab ? 120 : 176;

            for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
                PlaylistSummaryItemModel item = dir.items.get(absoluteIndex);
                int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                boolean hover = this.scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);

                if (hover) {
                    ctx.method_25294(this.scrollList.getContentLeft() - 1, rowY, this.scrollList.getContentRight(), rowY + this.rowH() - 2, 0x223A4048);
                }

                // Row numbers are 1-based. For example, index 0, name "A" and 12 songs give "1. A
                // (共12首)".
                String line = (absoluteIndex + 1) + ". " + safe(item.name) + "  (共" + item.songs + "首)";
                ctx.method_51439(this.field_22793,
                        class_2561.method_43470(this.trimByWidth(line, this.scrollList.getContentWidth() - reservedButtonWidth)),
                        this.scrollList.getContentLeft(),
                        rowY + 5,
                        hover ? 0xFF96E9AF : 0xFFFFFFFF,
                        false);

                // The tooltip repeats the full name, because the row text may be trimmed. It also
                // lists the song count and source, and personal playlists get a hint that they can
                // be deleted here.
                if (hover) {
                    List<class_2561> lines = new ArrayList<class_2561>();
                    lines.add(class_2561.method_43470("完整歌单名: " + safe(item.name)));
                    lines.add(class_2561.method_43470("歌曲数量: " + item.songs));
                    lines.add(class_2561.method_43470("来源: " + (item.global ? "全服歌单" : "个人歌单")));
                    if (!item.global) {
                        lines.add(class_2561.method_43470("可在此页面删除自己的个人歌单"));
                    }
                    ctx.method_51434(this.field_22793, lines, mouseX + 8, mouseY + 8);
                }
            }

            this.scrollList.drawScrollbar(ctx);
        }

        ctx.method_51439(this.field_22793, class_2561.method_43470("导入歌单"), panelX + 14, panelY + panelH - 68, 0xFFFFFFFF, false);

        // Called last, so the registered buttons and text field are drawn over the panel.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the ellipsis
     * width, with at least 10, and the ellipsis is appended. Because of that floor of 10, very
     * small widths can produce text wider than maxWidth.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.field_22793.method_1727(s) <= maxWidth) {
            return s;
        }
        return this.field_22793.method_27523(s, Math.max(10, maxWidth - this.field_22793.method_1727("…"))) + "…";
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
