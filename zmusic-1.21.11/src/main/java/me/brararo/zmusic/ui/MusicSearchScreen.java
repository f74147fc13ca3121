/*
 * Shows a centered search panel where the player types a keyword, sends a search request, and
 * browses the matching songs in a scrolling list with action buttons on each row. Results arrive
 * later through SearchResultState. Each tick compares the current result's seq and item count with
 * remembered values, resets scrolling when the result changes, and rebuilds the row buttons only
 * when the visible row range has changed. In room mode the room id comes from the supplier and
 * each row gets one add-song button. Otherwise the fixed id "__direct__" is used and each row gets
 * a play button and an append button. Scroll, click and drag events that the list consumes force
 * an immediate button rebuild.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.SearchResultItemModel;
import me.brararo.zmusic.protocol.SearchResultModel;
import me.brararo.zmusic.sync.SearchResultState;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class MusicSearchScreen extends class_437 {
    private final boolean roomMode;
    private final Supplier<String> roomIdSupplier;

    private class_342 searchBox;
    private class_4185 searchButton;
    private class_4185 backButton;
    private final List<class_4185> rowButtons = new ArrayList<>();
    private final MusicScrollableList scrollList = new MusicScrollableList();

    /**
     * These are sentinels. MIN_VALUE stands for "no result". A visible range of -1 always forces
     * the next rebuild, because a clamped start is never negative.
     */
    private int lastResultSeq = Integer.MIN_VALUE;
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    private int lastItemCount = -1;

    public MusicSearchScreen(boolean roomMode, Supplier<String> roomIdSupplier) {
        super(class_2561.method_43470(roomMode ? "歌房点歌" : "普通点歌"));
        this.roomMode = roomMode;
        this.roomIdSupplier = roomIdSupplier;
    }

    @Override
    protected void method_25426() {
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // The box is panelW minus 120 wide, and never narrower than 120. At the minimum panelW of
        // 360 it is 240 wide and ends at panelX + 254, which leaves room for the 80-wide search
        // button placed at panelX + 266.
        this.searchBox = new class_342(this.field_22793, panelX + 14, panelY + 34, Math.max(120, panelW - 120), 20, class_2561.method_43470("搜索歌曲"));
        this.searchBox.method_1880(80);
        this.searchBox.method_47404(class_2561.method_43470("输入歌名/歌手"));
        this.method_37063(this.searchBox);

        this.searchButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("搜索"), btn -> {
            // Both the room id and the keyword must be non-blank, or the click does nothing. The
            // keyword is sent trimmed, with a fixed count argument of 50 and a fresh sequence
            // number.
            String roomId = roomMode ? roomIdSupplier.get() : "__direct__";
            if (roomId == null || roomId.isBlank()) {
                return;
            }
            String keyword = this.searchBox.method_1882();
            if (keyword == null || keyword.isBlank()) {
                return;
            }

            // Scrolling resets and the buttons are marked stale at once. The reply itself is
            // picked up later by method_25393, when the seq in SearchResultState changes.
            this.scrollList.setScrollOffset(0);
            UiChannelSender.sendSearchSong(roomId, keyword.trim(), 50, UiChannelSender.nextSeq());
            markButtonsDirty();
        }).method_46434(panelX + panelW - 94, panelY + 34, 80, 20).method_46431());

        this.backButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("返回"), btn -> this.method_25419())
                .method_46434(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .method_46431());

        // The list geometry must be configured before this forced rebuild, because row positions
        // are taken from the scroll list.
        configureScrollList();
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Geometry is reapplied every tick, so a resized screen updates the list bounds and the
        // row height.
        configureScrollList();

        SearchResultModel result = currentSearchResult();
        int seq = result == null ? Integer.MIN_VALUE : result.seq;
        int count = result == null || result.items == null ? 0 : result.items.size();

        // A new seq means different results, and this includes switching between some result and
        // none. Scrolling returns to the top and the buttons are rebuilt even if the visible range
        // happens to match.
        if (seq != lastResultSeq) {
            lastResultSeq = seq;
            scrollList.setScrollOffset(0);
            markButtonsDirty();
        }

        // The total row count is updated before the rebuild, so the visible range below is
        // computed against the current number of items.
        scrollList.setTotalRows(count);
        if (count != lastItemCount) {
            lastItemCount = count;
            markButtonsDirty();
        }

        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        scrollList.configure(listLeft(), listTop(), listWidth(), listHeight(), rowH());
    }

    /**
     * Returns the shared result only if its room id matches this screen's id, ignoring case. A
     * blank id on either side yields null, so results for a different room are not shown here.
     */
    private SearchResultModel currentSearchResult() {
        SearchResultModel result = SearchResultState.getCurrent();
        if (result == null) {
            return null;
        }

        String expectedRoomId = roomMode ? roomIdSupplier.get() : "__direct__";
        if (expectedRoomId == null || expectedRoomId.isBlank()) {
            return null;
        }
        if (result.roomId == null || result.roomId.isBlank()) {
            return null;
        }
        return expectedRoomId.equalsIgnoreCase(result.roomId) ? result : null;
    }

    /**
     * Rebuilds when force is set, or when the clamped visible range differs from the last one. For
     * example, with 50 items, a first visible row of 10 and a last exclusive row of 60, the range
     * becomes start 10 and end 50.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        SearchResultModel result = currentSearchResult();
        int itemCount = result == null || result.items == null ? 0 : result.items.size();
        int start = clamp(scrollList.getFirstVisibleRow(), 0, itemCount);
        int end = clamp(scrollList.getLastVisibleRowExclusive(), start, itemCount);

        if (!force && start == lastVisibleStart && end == lastVisibleEnd) {
            return;
        }

        lastVisibleStart = start;
        lastVisibleEnd = end;

        // The loop walks a copy of the list, so removing widgets cannot disturb it; the list is
        // cleared afterwards.
        for (class_4185 btn : new ArrayList<>(rowButtons)) {
            this.method_37066(btn);
        }
        rowButtons.clear();

        if (itemCount <= 0) {
            return;
        }

        int panelW = panelW();
        int panelX = (this.field_22789 - panelW) / 2;
        // The room id is read once per rebuild and captured by the row lambdas. A change of room
        // therefore reaches the buttons only after the next rebuild.
        String roomId = roomMode ? roomIdSupplier.get() : "__direct__";

        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            if (absoluteIndex < 0 || absoluteIndex >= itemCount) {
                continue;
            }

            SearchResultItemModel item = result.items.get(absoluteIndex);
            if (item == null) {
                continue;
            }

            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);

            if (roomMode) {
                class_4185 button = class_4185.method_46430(class_2561.method_43470("点歌"), btn -> {
                    if (roomId == null || roomId.isBlank()) {
                        return;
                    }
                    // A songId of zero or less is treated as missing. Valid ids are sent with the
                    // "-id:" prefix.
                    if (item.songId <= 0L) {
                        return;
                    }
                    UiChannelSender.sendRoomAction(roomId, "ADD_SONG", 0L, "-id:" + item.songId);
                }).method_46434(panelX + panelW - 70, rowY + 1, 56, 16).method_46431();
                button.method_47400(class_7919.method_47407(class_2561.method_43470("歌手: " + safe(item.artist))));
                rowButtons.add(this.method_37063(button));
            } else {
                // The play button spans panelW-90 to panelW-50 and the append button spans
                // panelW-46 to panelW-16, leaving a 4-pixel gap between them.
                class_4185 playBtn = class_4185.method_46430(class_2561.method_43470("播放"), btn -> {
                    if (item.songId <= 0L) {
                        return;
                    }
                    UiChannelSender.sendDirectPlay("-id:" + item.songId);
                }).method_46434(panelX + panelW - 90, rowY + 1, 40, 16).method_46431();
                playBtn.method_47400(class_7919.method_47407(class_2561.method_43470("插入到当前曲之后并播放\n歌手: " + safe(item.artist))));

                class_4185 appendBtn = class_4185.method_46430(class_2561.method_43470("➕"), btn -> {
                    if (item.songId <= 0L) {
                        return;
                    }
                    UiChannelSender.sendDirectQueueAppend("-id:" + item.songId);
                }).method_46434(panelX + panelW - 46, rowY + 1, 30, 16).method_46431();
                appendBtn.method_47400(class_7919.method_47407(class_2561.method_43470("加入队列尾部，不打断当前播放")));

                rowButtons.add(this.method_37063(playBtn));
                rowButtons.add(this.method_37063(appendBtn));
            }
        }
    }

    /**
     * A value of -1 never matches a clamped start, so the next rebuildRowButtonsIfNeeded call
     * rebuilds even without force.
     */
    private void markButtonsDirty() {
        lastVisibleStart = -1;
        lastVisibleEnd = -1;
    }

    /**
     * The panel is the screen width minus 16, held between 360 and 520. For example, a width of
     * 400 gives 384 and a width of 1000 gives 520.
     */
    private int panelW() {
        return Math.max(360, Math.min(520, this.field_22789 - 16));
    }

    /**
     * The same rule applies to height, held between 260 and 360.
     */
    private int panelH() {
        return Math.max(260, Math.min(360, this.field_22790 - 16));
    }

    /**
     * Short screens, 300 or less tall, get 20-pixel rows; taller screens get 22-pixel rows.
     */
    private int rowH() {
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
        return panelY + 76;
    }

    private int listWidth() {
        int panelW = panelW();
        return panelW - 28;
    }

    /**
     * At the minimum panel height of 260 the list is 140 tall. Starting at offset 76, it ends at
     * 216, which leaves space for the back button placed 28 above the panel bottom.
     */
    private int listHeight() {
        int panelH = panelH();
        return panelH - 120;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scroll events consumed by the list force a rebuild; all other events go to the base
        // handler.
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
        // A release does not rebuild, because the drag events before it already did.
        if (scrollList.mouseReleased(click)) {
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Drawing order is: dimmed backdrop, panel, title bar, labels, list box, rows and
        // scrollbar. The base call comes last, so widgets are drawn on top.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        ctx.method_51439(this.field_22793, class_2561.method_43470(roomMode ? "歌房点歌" : "普通点歌"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("搜索结果"), panelX + 14, panelY + 58, 0xFFFFFFFF, false);

        scrollList.drawBox(ctx);

        SearchResultModel result = currentSearchResult();
        int itemCount = result == null || result.items == null ? 0 : result.items.size();

        if (itemCount <= 0) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("暂无搜索结果"), listLeft(), listTop() + 8, 0xFF7F8790, false);
        } else {
            // This uses the same clamping as rebuildRowButtonsIfNeeded, so the drawn rows line up
            // with their buttons.
            int start = clamp(scrollList.getFirstVisibleRow(), 0, itemCount);
            int end = clamp(scrollList.getLastVisibleRowExclusive(), start, itemCount);
            for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
                if (absoluteIndex < 0 || absoluteIndex >= itemCount) {
                    continue;
                }
                SearchResultItemModel item = result.items.get(absoluteIndex);
                if (item == null) {
                    continue;
                }

                int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                boolean hover = scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);
                if (hover) {
                    ctx.method_25294(scrollList.getContentLeft() - 1, rowY, scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
                }

                // Rows are numbered from 1. The text is trimmed to the content width minus 70 so
                // it does not run under the row buttons.
                String line = (absoluteIndex + 1) + ". " + safe(item.title) + " - " + safe(item.artist);
                String trimmedLine = trimByWidth(line, scrollList.getContentWidth() - 70);
                ctx.method_51439(this.field_22793, class_2561.method_43470(trimmedLine), scrollList.getContentLeft(), rowY + 5, hover ? 0xFF96E9AF : 0xFFFFFFFF, false);

                // The hover tooltip shows the full title and artist, since the row text above may
                // be cut off.
                if (hover) {
                    List<class_2561> lines = new ArrayList<>();
                    lines.add(class_2561.method_43470("完整歌名: " + safe(item.title)));
                    lines.add(class_2561.method_43470("歌手: " + safe(item.artist)));
                    ctx.method_51434(this.field_22793, lines, mouseX + 8, mouseY + 8);
                }
            }

            scrollList.drawScrollbar(ctx);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the string unchanged if it fits, and an empty string for null. Otherwise it cuts the
     * string to maxWidth minus the ellipsis width, but never below 10, and then appends the
     * ellipsis.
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

    private String safe(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
