/*
 * Shows a client-side screen that lists NetEase playlists in a personal or a global scope. Each
 * row has view and play buttons, plus delete on the personal tab, and a text box at the bottom
 * imports a playlist into either scope. The screen sends list, import and delete requests through
 * UiChannelSender, and it reads whatever PlaylistDirectoryState holds through currentDirectory on
 * every tick and frame. Row buttons are real widgets built only for the visible window of
 * MusicScrollableList, while row text is drawn separately each frame for the same clamped window.
 * The cached visible range must be reset through markButtonsDirty whenever the rows may differ.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.PlaylistDirectoryModel;
import me.brararo.zmusic.protocol.PlaylistSummaryItemModel;
import me.brararo.zmusic.sync.PlaylistDirectoryState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * 客户端歌单首页界面
 */
public final class MusicPlaylistHomeScreen extends Screen {

    /**
     * Scope selector: false means personal, true means global. It drives the request sent, the
     * scope filter in currentDirectory, the button layout per row and the header label.
     */
    private boolean globalTab = false;

    private EditBox importBox;
    private Button tabPersonalButton;
    private Button tabGlobalButton;
    private Button importPersonalButton;
    private Button importGlobalButton;
    private Button backButton;

    /**
     * Widgets added for the visible rows, kept so they can be removed before each rebuild. Each
     * row adds two on the global tab and three on the personal tab.
     */
    private final List<Button> rowButtons = new ArrayList<Button>();
    private final MusicScrollableList scrollList = new MusicScrollableList();
    /**
     * Range of visible rows that the current row buttons were built for. markButtonsDirty sets
     * both to -1 so the next comparison in rebuildRowButtonsIfNeeded fails.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    /**
     * Compared by reference in tick, so only a new directory object triggers a rebuild, not
     * changes inside the same object.
     */
    private PlaylistDirectoryModel lastDirectory;

    /**
     * 构造页面
     */
    public MusicPlaylistHomeScreen() {
        super(Component.literal("歌单首页"));
    }

    /**
     * All positions come from the current width and height through the panel helpers, so the
     * layout is centred for whatever size the screen has when this runs.
     */
    protected void init() {
        int panelW = this.panelW();
        int panelH = this.panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        // Switching tabs clears the held directory so stale rows are not shown, then resets
        // scrolling before asking for the new list. The range is marked dirty because it may be
        // numerically unchanged.
        this.tabPersonalButton = this.addRenderableWidget(Button.builder(Component.literal("个人歌单"), b -> {
            this.globalTab = false;
            PlaylistDirectoryState.clear();
            this.scrollList.setScrollOffset(0);
            this.scrollList.setTotalRows(0);
            this.requestList();
            this.markButtonsDirty();
        }).bounds(panelX + 14, panelY + 30, 80, 20).build());

        this.tabGlobalButton = this.addRenderableWidget(Button.builder(Component.literal("全服歌单"), b -> {
            this.globalTab = true;
            PlaylistDirectoryState.clear();
            this.scrollList.setScrollOffset(0);
            this.scrollList.setTotalRows(0);
            this.requestList();
            this.markButtonsDirty();
        }).bounds(panelX + 100, panelY + 30, 80, 20).build());

        // The box stretches with the panel but keeps a width of at least 120: a 400-wide panel
        // gives 190, and a 620-wide panel gives 410.
        this.importBox = new EditBox(this.font, panelX + 14, panelY + panelH - 56, Math.max(120, panelW - 210), 20, Component.literal("歌单链接或ID"));
        this.importBox.setMaxLength(256);
        this.importBox.setHint(Component.literal("输入网易云歌单链接或纯ID"));
        this.addRenderableWidget(this.importBox);

        // Both import buttons are 56 wide with a 6-pixel gap, so the second ends at panelW - 132 +
        // 62 + 56 = panelW - 14, lining up with the list's right margin.
        int importBtnX = panelX + panelW - 132;
        this.importPersonalButton = this.addRenderableWidget(Button.builder(Component.literal("导入个人"), b -> {
            String text = this.importBox.getValue();
            // Blank or empty input sends nothing. Otherwise the text is trimmed before sending,
            // and the box is cleared only after a request goes out.
            if (text != null && !text.isBlank()) {
                UiChannelSender.sendPlaylistAction("IMPORT_PERSONAL", "netease", null, 0, text.trim());
                this.importBox.setValue("");
            }
        }).bounds(importBtnX, panelY + panelH - 56, 56, 20).build());

        this.importGlobalButton = this.addRenderableWidget(Button.builder(Component.literal("导入全服"), b -> {
            String text = this.importBox.getValue();
            if (text != null && !text.isBlank()) {
                UiChannelSender.sendPlaylistAction("IMPORT_GLOBAL", "netease", null, 0, text.trim());
                this.importBox.setValue("");
            }
        }).bounds(importBtnX + 62, panelY + panelH - 56, 56, 20).build());

        this.backButton = this.addRenderableWidget(Button.builder(Component.literal("返回"), b -> this.minecraft.setScreen(new MusicMainScreen()))
                .bounds(panelX + panelW - 70, panelY + panelH - 28, 56, 20).build());

        // The scroll list must be configured before the rebuild, because the rebuild reads the
        // visible rows and row positions from it. Forcing the rebuild creates buttons even if the
        // cached range equals the current one.
        this.configureScrollList();
        this.requestList();
        this.rebuildRowButtonsIfNeeded(true);
    }

    /**
     * 每 tick 更新页面
     */
    @Override
    public void tick() {
        super.tick();
        PlaylistDirectoryModel dir = this.currentDirectory();
        // No matching directory counts as zero rows, which keeps the scroll list empty while
        // loading or when the scope differs.
        int count = dir == null ? 0 : dir.items.size();
        this.scrollList.setTotalRows(count);
        // A newly arrived directory can change the rows while the visible range, the count and
        // the scope stay the same. Clearing the cached range makes the rebuild below run anyway.
        if (dir != this.lastDirectory) {
            this.lastDirectory = dir;
            this.markButtonsDirty();
        }
        // Runs only when the visible range moved or the range was marked dirty, so an idle screen
        // does not recreate widgets each tick.
        this.rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        this.scrollList.configure(this.listLeft(), this.listTop(), this.listWidth(), this.listHeight(), this.rowH());
    }

    /**
     * Returns null unless the held directory is for NetEase and its scope matches the active tab,
     * compared case-insensitively; for example, scope "GLOBAL" passes on the global tab. The
     * render treats null as still loading.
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
     * Removes all previous row buttons, then adds buttons only for rows in the visible window.
     * With force false it does nothing if the window equals the last one built.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        PlaylistDirectoryModel dir = this.currentDirectory();
        int start = this.scrollList.getFirstVisibleRow();
        int end = this.scrollList.getLastVisibleRowExclusive();
        if (!force && start == this.lastVisibleStart && end == this.lastVisibleEnd) {
            return;
        }
        this.lastVisibleStart = start;
        this.lastVisibleEnd = end;

        for (Button btn : new ArrayList<Button>(this.rowButtons)) {
            this.removeWidget(btn);
        }
        this.rowButtons.clear();
        // The cached range is already updated here, so an empty directory stays without buttons
        // until the range changes or is marked dirty.
        if (dir == null || dir.items == null || dir.items.isEmpty()) {
            return;
        }

        int panelW = this.panelW();
        int panelX = (this.width - panelW) / 2;
        // Clamps the scroll range to the item count. With 8 items, start 5 and end 12 give rows 5
        // to 7; start 10 gives safeStart 8 and safeEnd 8, so no rows.
        int safeStart = Math.max(0, Math.min(start, dir.items.size()));
        int safeEnd = Math.max(safeStart, Math.min(end, dir.items.size()));
        for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
            // Captured by the button lambdas, so each button acts on its own row's playlist.
            final PlaylistSummaryItemModel item = dir.items.get(absoluteIndex);
            int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);
            // Each button is 46 wide with 6-pixel gaps, and the last ends at panelW - 20. Two
            // buttons occupy the rightmost 118 pixels and three occupy 170, which is why the
            // render reserves 120 or 176 pixels of text width.
            if (this.globalTab) {
                Button detailBtn = Button.builder(Component.literal("查看"), b -> this.minecraft.setScreen(new MusicPlaylistDetailScreen(item.id, item.global)))
                        .bounds(panelX + panelW - 118, rowY + 1, 46, 18).build();
                detailBtn.setTooltip(Tooltip.create(Component.literal("歌单ID: " + this.safe(item.id) + "\n歌单名: " + this.safe(item.name))));
                // The payload is pipe-separated: platform, playlist id, scope taken from the item
                // and not from the tab, then the target "self".
                Button playBtn = Button.builder(Component.literal("播放"), b -> UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PLAY", 0L, "netease|" + item.id + "|" + (item.global ? "global" : "personal") + "|self"))
                        .bounds(panelX + panelW - 66, rowY + 1, 46, 18).build();
                playBtn.setTooltip(Tooltip.create(Component.literal("播放此歌单给自己\n歌单ID: " + this.safe(item.id))));
                this.rowButtons.add(this.addRenderableWidget(detailBtn));
                this.rowButtons.add(this.addRenderableWidget(playBtn));
            } else {
                Button detailBtn = Button.builder(Component.literal("查看"), b -> this.minecraft.setScreen(new MusicPlaylistDetailScreen(item.id, item.global)))
                        .bounds(panelX + panelW - 170, rowY + 1, 46, 18).build();
                detailBtn.setTooltip(Tooltip.create(Component.literal("歌单ID: " + this.safe(item.id) + "\n歌单名: " + this.safe(item.name))));
                Button playBtn = Button.builder(Component.literal("播放"), b -> UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PLAY", 0L, "netease|" + item.id + "|" + (item.global ? "global" : "personal") + "|self"))
                        .bounds(panelX + panelW - 118, rowY + 1, 46, 18).build();
                playBtn.setTooltip(Tooltip.create(Component.literal("播放此歌单给自己\n歌单ID: " + this.safe(item.id))));
                // Only the request is sent. The row stays until a different directory object
                // arrives and tick rebuilds the buttons.
                Button deleteBtn = Button.builder(Component.literal("删除"), b -> UiChannelSender.sendPlaylistAction("DELETE_PERSONAL", "netease", item.id, 0, null))
                        .bounds(panelX + panelW - 66, rowY + 1, 46, 18).build();
                deleteBtn.setTooltip(Tooltip.create(Component.literal("删除个人歌单\n歌单ID: " + this.safe(item.id))));
                this.rowButtons.add(this.addRenderableWidget(detailBtn));
                this.rowButtons.add(this.addRenderableWidget(playBtn));
                this.rowButtons.add(this.addRenderableWidget(deleteBtn));
            }
        }
    }

    /**
     * -1 is used so the next rebuildRowButtonsIfNeeded sees a changed range even when scrolling
     * did not move.
     */
    private void markButtonsDirty() {
        this.lastVisibleStart = -1;
        this.lastVisibleEnd = -1;
    }

    private int panelW() {
        // Keeps an 8-pixel margin, bounded to 400..620: width 500 gives 484, width 1000 gives 620,
        // and width 300 still gives 400, wider than the screen.
        return Math.max(400, Math.min(620, this.width - 16));
    }

    private int panelH() {
        return Math.max(250, Math.min(360, this.height - 16));
    }

    private int rowH() {
        // Small screens, 300 pixels high or less, get 20-pixel rows; larger ones get 22.
        return this.height <= 300 ? 20 : 22;
    }

    private int listLeft() {
        int panelW = this.panelW();
        int panelX = (this.width - panelW) / 2;
        return panelX + 14;
    }

    private int listTop() {
        int panelH = this.panelH();
        int panelY = (this.height - panelH) / 2;
        // Starts below the tab buttons (y + 30 to 50) and the "歌单列表" label at y + 58.
        return panelY + 76;
    }

    private int listWidth() {
        int panelW = this.panelW();
        return panelW - 28;
    }

    private int listHeight() {
        int panelH = this.panelH();
        // Leaves 72 pixels at the bottom for the import label, box and back button. The smallest
        // panel, 250 high, gives a 102-pixel list.
        return panelH - 148;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When the list consumes the wheel, buttons are rebuilt at once rather than on the next
        // tick, so they never lag behind the scrolled text.
        if (this.scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (this.scrollList.mouseClicked(click)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (this.scrollList.mouseDragged(click)) {
            this.rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Releasing only ends a drag and does not move the list, so no rebuild is needed.
        if (this.scrollList.mouseReleased(click)) {
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * 绘制页面
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Drawing order matters: backdrop, panel, title bar, labels, list contents, and finally
        // super draws the widgets, so the row buttons appear above the row text.
        ctx.fill(0, 0, this.width, this.height, 0x66000000);
        int panelW = this.panelW();
        int panelH = this.panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        ctx.text(this.font, Component.literal("点歌姬歌单库"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.text(this.font, Component.literal("当前分类: " + (this.globalTab ? "全服歌单" : "个人歌单")), panelX + 200, panelY + 35, 0xFF96E9AF, false);
        ctx.text(this.font, Component.literal("歌单列表"), panelX + 14, panelY + 58, 0xFFFFFFFF, false);

        this.scrollList.drawBox(ctx);
        PlaylistDirectoryModel dir = this.currentDirectory();
        if (dir == null) {
            ctx.text(this.font, Component.literal("正在加载歌单列表..."), this.listLeft(), this.listTop() + 8, 0xFFB8C3CC, false);
        } else if (dir.items.isEmpty()) {
            ctx.text(this.font, Component.literal("当前分类下暂无歌单"), this.listLeft(), this.listTop() + 8, 0xFFB8C3CC, false);
        } else {
            int safeStart = Math.max(0, Math.min(this.scrollList.getFirstVisibleRow(), dir.items.size()));
            int safeEnd = Math.max(safeStart, Math.min(this.scrollList.getLastVisibleRowExclusive(), dir.items.size()));
            // Must match the width taken by the row buttons laid out in rebuildRowButtonsIfNeeded
            // for each tab.
            int reservedButtonWidth = this.globalTab ? 120 : 176;
            for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
                PlaylistSummaryItemModel item = dir.items.get(absoluteIndex);
                int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                boolean hover = this.scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);
                if (hover) {
                    ctx.fill(this.scrollList.getContentLeft() - 1, rowY, this.scrollList.getContentRight(), rowY + this.rowH() - 2, 0x223A4048);
                }
                // Numbering is 1-based from the absolute index, so numbers continue correctly
                // after scrolling.
                String line = (absoluteIndex + 1) + ". " + this.safe(item.name) + "  (共" + item.songs + "首)";
                ctx.text(this.font, Component.literal(this.trimByWidth(line, this.scrollList.getContentWidth() - reservedButtonWidth)), this.scrollList.getContentLeft(), rowY + 5, hover ? 0xFF96E9AF : 0xFFFFFFFF, false);
                if (hover) {
                    List<Component> lines = new ArrayList<Component>();
                    lines.add(Component.literal("完整歌单名: " + this.safe(item.name)));
                    lines.add(Component.literal("歌曲数量: " + item.songs));
                    lines.add(Component.literal("来源: " + (item.global ? "全服歌单" : "个人歌单")));
                    if (!item.global) {
                        lines.add(Component.literal("可在此页面删除自己的个人歌单"));
                    }
                    // Set per hovered row, so the tooltip follows whichever row is under the mouse
                    // in this frame.
                    ctx.setComponentTooltipForNextFrame(this.font, lines, mouseX + 8, mouseY + 8);
                }
            }
            // Drawn only when there are items; the loading and empty states show text without a
            // scrollbar.
            this.scrollList.drawScrollbar(ctx);
        }

        ctx.text(this.font, Component.literal("导入歌单"), panelX + 14, panelY + panelH - 68, 0xFFFFFFFF, false);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns the string unchanged if it fits; otherwise it cuts it to maxWidth minus the ellipsis
     * width, never below 10 pixels, and appends the ellipsis. The result therefore fits unless
     * maxWidth is very small.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.font.width(s) <= maxWidth) {
            return s;
        }
        return this.font.plainSubstrByWidth(s, Math.max(10, maxWidth - this.font.width("…"))) + "…";
    }

    /**
     * 打开页面时不暂停游戏
     */
    public boolean isPauseScreen() {
        return false;
    }
}
