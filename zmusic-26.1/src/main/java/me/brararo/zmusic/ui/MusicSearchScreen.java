/*
 * A game client screen for searching songs and then queuing or playing them, either for a room
 * whose id comes from the supplier or in direct mode under the fixed key "__direct__". The search
 * button sends a request through UiChannelSender, and the reply is read back from the shared
 * SearchResultState. currentSearchResult filters that reply by room id. Each tick compares the
 * result's seq and item count with the last seen values and marks the row buttons dirty when
 * either changes. rebuildRowButtonsIfNeeded recreates buttons only for the rows the scroll list
 * shows, while extractRenderState draws the row text separately from the same result using the
 * same visible range.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.SearchResultItemModel;
import me.brararo.zmusic.protocol.SearchResultModel;
import me.brararo.zmusic.sync.SearchResultState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class MusicSearchScreen extends Screen {
    private final boolean roomMode;
    private final Supplier<String> roomIdSupplier;

    private EditBox searchBox;
    private Button searchButton;
    private Button backButton;

    private final List<Button> rowButtons = new ArrayList<>();
    private final MusicScrollableList scrollList = new MusicScrollableList();

    /**
     * Integer.MIN_VALUE is also the seq tick uses when there is no result, so an empty start does
     * not count as a new result.
     */
    private int lastResultSeq = Integer.MIN_VALUE;
    /**
     * A value of -1 can never equal a clamped start, which is at least 0, so these sentinels force
     * the next rebuild to run.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    private int lastItemCount = -1;

    public MusicSearchScreen(boolean roomMode, Supplier<String> roomIdSupplier) {
        super(Component.literal(roomMode ? "歌房点歌" : "普通点歌"));
        this.roomMode = roomMode;
        this.roomIdSupplier = roomIdSupplier;
    }

    @Override
    protected void init() {
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        // Width is at least 120 px; with the smallest panel (360) it is 240 px, ending before the
        // search button at panelW - 94.
        this.searchBox = new EditBox(this.font, panelX + 14, panelY + 34, Math.max(120, panelW - 120), 20, Component.literal("搜索歌曲"));
        this.searchBox.setMaxLength(80);
        this.searchBox.setHint(Component.literal("输入歌名/歌手"));
        this.addRenderableWidget(this.searchBox);

        this.searchButton = this.addRenderableWidget(Button.builder(Component.literal("搜索"), btn -> {
            // Direct mode uses "__direct__" as the room id, the same key currentSearchResult
            // expects, so direct replies are matched. A blank room id or keyword sends nothing.
            String roomId = roomMode ? roomIdSupplier.get() : "__direct__";
            if (roomId == null || roomId.isBlank()) {
                return;
            }
            String keyword = this.searchBox.getValue();
            if (keyword == null || keyword.isBlank()) {
                return;
            }
            // The scroll is reset before sending, and markButtonsDirty makes the next tick rebuild
            // the rows even if the visible range looks unchanged.
            this.scrollList.setScrollOffset(0);
            UiChannelSender.sendSearchSong(roomId, keyword.trim(), 50, UiChannelSender.nextSeq());
            markButtonsDirty();
        }).bounds(panelX + panelW - 94, panelY + 34, 80, 20).build());

        this.backButton = this.addRenderableWidget(Button.builder(Component.literal("返回"), btn -> this.onClose())
                .bounds(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .build());

        configureScrollList();
        // The rebuild is forced because the lastVisible fields may already match the current range
        // when init runs again.
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void tick() {
        super.tick();
        // The list geometry is re-applied every tick so it follows screen size changes before row
        // positions are read.
        configureScrollList();

        SearchResultModel result = currentSearchResult();
        int seq = result == null ? Integer.MIN_VALUE : result.seq;
        int count = result == null || result.items == null ? 0 : result.items.size();

        // A different seq means a new result, so the view jumps back to the top and the buttons
        // are rebuilt.
        if (seq != this.lastResultSeq) {
            this.lastResultSeq = seq;
            this.scrollList.setScrollOffset(0);
            markButtonsDirty();
        }

        // The total row count is set before rebuilding, so the visible range reflects the new
        // count.
        this.scrollList.setTotalRows(count);

        if (count != this.lastItemCount) {
            this.lastItemCount = count;
            markButtonsDirty();
        }

        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        this.scrollList.configure(listLeft(), listTop(), listWidth(), listHeight(), rowH());
    }

    private SearchResultModel currentSearchResult() {
        SearchResultModel result = SearchResultState.getCurrent();
        if (result == null) {
            return null;
        }

        // Results are accepted only when their room id matches this screen's, ignoring case. A
        // reply for another room, or one with no room id, counts as no result.
        String expectedRoomId = roomMode ? roomIdSupplier.get() : "__direct__";
        if (expectedRoomId == null || expectedRoomId.isBlank()) {
            return null;
        }

        if (result.roomId == null || result.roomId.isBlank()) {
            return null;
        }

        return expectedRoomId.equalsIgnoreCase(result.roomId) ? result : null;
    }

    private void rebuildRowButtonsIfNeeded(boolean force) {
        SearchResultModel result = currentSearchResult();
        int itemCount = result == null || result.items == null ? 0 : result.items.size();

        // The range is clamped so that 0 <= start <= end <= itemCount. For example, with 3 items,
        // first visible row 5 and last 12, it becomes start 3 and end 3, so no rows are built.
        int start = clamp(this.scrollList.getFirstVisibleRow(), 0, itemCount);
        int end = clamp(this.scrollList.getLastVisibleRowExclusive(), start, itemCount);

        // Unforced calls return early when the range is unchanged. This keeps buttons from being
        // recreated every tick.
        if (!force && start == this.lastVisibleStart && end == this.lastVisibleEnd) {
            return;
        }

        this.lastVisibleStart = start;
        this.lastVisibleEnd = end;

        // Every row widget from the previous build is taken off the screen before the list is
        // cleared, so old buttons do not stay clickable.
        for (Button btn : new ArrayList<>(this.rowButtons)) {
            this.removeWidget(btn);
        }
        this.rowButtons.clear();

        if (itemCount <= 0) {
            return;
        }

        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        // The room id is captured once per rebuild, so the row buttons send this id until the next
        // rebuild.
        String roomId = roomMode ? roomIdSupplier.get() : "__direct__";

        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            if (absoluteIndex < 0 || absoluteIndex >= itemCount) {
                continue;
            }

            SearchResultItemModel item = result.items.get(absoluteIndex);
            if (item == null) {
                continue;
            }

            // Buttons sit 1 px below the row top with height 16, inside rows of 20 or 22 px.
            int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);

            if (roomMode) {
                Button button = Button.builder(Component.literal("点歌"), btn -> {
                    // Items with a songId of 0 or less do nothing when clicked; songs are sent
                    // with the "-id:" prefix.
                    if (roomId == null || roomId.isBlank() || item.songId <= 0) {
                        return;
                    }
                    UiChannelSender.sendRoomAction(roomId, "ADD_SONG", 0L, "-id:" + item.songId);
                }).bounds(panelX + panelW - 70, rowY + 1, 56, 16).build();
                button.setTooltip(Tooltip.create(Component.literal("歌手: " + safe(item.artist))));
                rowButtons.add(this.addRenderableWidget(button));
            } else {
                // Direct mode puts two buttons in each row: play at panelW - 90 (40 wide) and
                // append at panelW - 46 (30 wide). Room mode puts a single 56-wide button at
                // panelW - 70.
                Button playBtn = Button.builder(Component.literal("播放"), btn -> {
                    if (item.songId <= 0) {
                        return;
                    }
                    UiChannelSender.sendDirectPlay("-id:" + item.songId);
                }).bounds(panelX + panelW - 90, rowY + 1, 40, 16).build();
                playBtn.setTooltip(Tooltip.create(Component.literal("插入到当前曲之后并播放\n歌手: " + safe(item.artist))));

                Button appendBtn = Button.builder(Component.literal("➕"), btn -> {
                    if (item.songId <= 0) {
                        return;
                    }
                    UiChannelSender.sendDirectQueueAppend("-id:" + item.songId);
                }).bounds(panelX + panelW - 46, rowY + 1, 30, 16).build();
                appendBtn.setTooltip(Tooltip.create(Component.literal("加入队列尾部，不打断当前播放")));

                rowButtons.add(this.addRenderableWidget(playBtn));
                rowButtons.add(this.addRenderableWidget(appendBtn));
            }
        }
    }

    private void markButtonsDirty() {
        this.lastVisibleStart = -1;
        this.lastVisibleEnd = -1;
    }

    /**
     * Panel width is screen width minus a 16 px margin, kept between 360 and 520. Width 400 gives
     * 384, and width 1000 gives 520. Width 300 gives 360, which is wider than the screen, so
     * panelX becomes -30.
     */
    private int panelW() {
        return Math.max(360, Math.min(520, this.width - 16));
    }

    private int panelH() {
        return Math.max(260, Math.min(360, this.height - 16));
    }

    /**
     * Screens 300 px tall or less use 20 px rows; taller screens use 22 px rows.
     */
    private int rowH() {
        return this.height <= 300 ? 20 : 22;
    }

    private int listLeft() {
        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        return panelX + 14;
    }

    /**
     * The list starts 76 px below the panel top, under the title bar, search row and label.
     */
    private int listTop() {
        int panelH = panelH();
        int panelY = (this.height - panelH) / 2;
        return panelY + 76;
    }

    private int listWidth() {
        int panelW = panelW();
        return panelW - 28;
    }

    /**
     * 120 px are taken from the panel height; 76 px above the list and 44 px below it, where the
     * back button sits at panelH - 28.
     */
    private int listHeight() {
        int panelH = panelH();
        return panelH - 120;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When the scroll list handles the event, the offset may have moved, so the row buttons
        // are rebuilt to follow the rows.
        if (this.scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (this.scrollList.mouseClicked(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (this.scrollList.mouseDragged(click)) {
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Releasing the mouse does not move the list, so no rebuild is needed.
        if (this.scrollList.mouseReleased(click)) {
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole game view behind the panel.
        ctx.fill(0, 0, this.width, this.height, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        ctx.text(this.font, Component.literal(roomMode ? "歌房点歌" : "普通点歌"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);

        ctx.text(this.font, Component.literal("搜索结果"), panelX + 14, panelY + 58, 0xFFFFFFFF, false);

        this.scrollList.drawBox(ctx);

        SearchResultModel result = currentSearchResult();
        int itemCount = result == null || result.items == null ? 0 : result.items.size();
        if (itemCount <= 0) {
            ctx.text(this.font, Component.literal("暂无搜索结果"), listLeft(), listTop() + 8, 0xFF7F8790, false);
        } else {
            // This uses the same clamping as rebuildRowButtonsIfNeeded, so the drawn text lines up
            // with the buttons.
            int start = clamp(this.scrollList.getFirstVisibleRow(), 0, itemCount);
            int end = clamp(this.scrollList.getLastVisibleRowExclusive(), start, itemCount);

            for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
                if (absoluteIndex < 0 || absoluteIndex >= itemCount) {
                    continue;
                }

                SearchResultItemModel item = result.items.get(absoluteIndex);
                if (item == null) {
                    continue;
                }

                int rowY = this.scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                boolean hover = this.scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);

                if (hover) {
                    ctx.fill(this.scrollList.getContentLeft() - 1, rowY, this.scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
                }

                String line = (absoluteIndex + 1) + ". " + safe(item.title) + " - " + safe(item.artist);
                // The text is trimmed to 70 px less than the content width, leaving space at the
                // right for the row buttons.
                ctx.text(this.font, Component.literal(trimByWidth(line, this.scrollList.getContentWidth() - 70)), this.scrollList.getContentLeft(), rowY + 5, hover ? 0xFF96E9AF : 0xFFFFFFFF, false);

                if (hover) {
                    List<Component> lines = new ArrayList<>();
                    lines.add(Component.literal("完整歌名: " + safe(item.title)));
                    lines.add(Component.literal("歌手: " + safe(item.artist)));
                    // The hover tooltip shows the full title and artist, because the row line may
                    // be cut off.
                    ctx.setComponentTooltipForNextFrame(this.font, lines, mouseX + 8, mouseY + 8);
                }
            }

            this.scrollList.drawScrollbar(ctx);
        }

        // Widgets are drawn after the panel, so the buttons and search box appear on top of it.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.font.width(s) <= maxWidth) {
            return s;
        }
        // The prefix keeps at least 10 px and leaves room for the ellipsis. With maxWidth 100 and
        // an ellipsis 6 px wide, the text is cut to 94 px and "…" is appended.
        return this.font.plainSubstrByWidth(s, Math.max(10, maxWidth - this.font.width("…"))) + "…";
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }
}
