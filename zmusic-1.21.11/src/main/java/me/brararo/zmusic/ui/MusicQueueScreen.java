/*
 * Builds a centered panel that lists the direct-mode queue from DirectQueueState. The panel has a
 * mode button, a clear button, a back button, and a play and remove button pair for each visible
 * row. method_25426 creates the fixed buttons and the first set of row buttons. method_25393
 * re-reads the snapshot, relabels the mode button, and marks the rows dirty when the size or
 * current index changes. The scroll, click and drag handlers force a rebuild whenever the scroll
 * list consumes the event. No button edits the queue here; each one only sends a request through
 * UiChannelSender, and drawing reads whatever DirectQueueState.getCurrent returns.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.DirectQueueSnapshotModel;
import me.brararo.zmusic.sync.DirectQueueState;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen showing the direct-mode playback queue.
 * Displays the queue items via DirectQueueState and allows
 * playing a specific item or removing it.
 */
public final class MusicQueueScreen extends class_437 {

    private final class_437 parent;
    private final MusicScrollableList scrollList = new MusicScrollableList();
    /**
     * Play and remove buttons for the rows now visible, added in pairs in row order; they are
     * taken off the screen and refilled on each rebuild.
     */
    private final List<class_4185> rowButtons = new ArrayList<>();

    private class_4185 modeButton;
    private class_4185 clearButton;
    private class_4185 closeButton;

    /**
     * Visible row window the row buttons were last built for; -1 means none, so any real window
     * compares unequal and triggers a rebuild.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd   = -1;
    /**
     * Snapshot values last seen by method_25393 for change detection; lastCurrentIndex starts at
     * -2 because -1 is what a missing snapshot yields, so the first update always counts as a
     * change.
     */
    private int lastSize         = -1;
    private byte lastMode        = -1;
    private int lastCurrentIndex = -2;

    public MusicQueueScreen(class_437 parent) {
        super(class_2561.method_43470("\u6211\u7684\u961f\u5217"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Reads the current mode, defaulting to MODE_NORMAL without a snapshot, asks nextMode for
        // its successor and sends it as a string; the label only updates later, when method_25393
        // sees the snapshot's mode change.
        modeButton = this.method_37063(class_4185.method_46430(
            buildModeLabel(),
            btn -> {
                DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
                byte current = snap == null ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
                byte next = DirectQueueSnapshotModel.nextMode(current);
                UiChannelSender.sendDirectPlaylistMode(DirectQueueSnapshotModel.modeToString(next));
            }
        ).method_46434(panelX + 14, panelY + 30, 120, 20).method_46431());

        clearButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("\u6e05\u7a7a\u961f\u5217"),
            btn -> UiChannelSender.sendDirectQueueClear()
        ).method_46434(panelX + 144, panelY + 30, 80, 20).method_46431());

        closeButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("\u8fd4\u56de"),
            btn -> this.method_25419()
        ).method_46434(panelX + panelW - 70, panelY + panelH - 28, 56, 20).method_46431());

        // Geometry must be set before the row build, which reads the visible range and row
        // positions from the scroll list; force=true builds rows even if the window matches the
        // recorded one.
        configureScrollList();
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Geometry is recomputed on every update because it is derived from the current screen
        // size.
        configureScrollList();

        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = (snap == null) ? 0 : snap.items.size();
        byte mode = (snap == null) ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
        int cur = (snap == null) ? -1 : snap.currentIndex;

        // Total rows are set before the rebuild check so that the visible range reflects the new
        // size.
        scrollList.setTotalRows(size);

        boolean sizeChanged = (size != lastSize);
        boolean modeChanged = (mode != lastMode);
        boolean curChanged  = (cur != lastCurrentIndex);

        if (sizeChanged) lastSize = size;
        if (modeChanged) {
            lastMode = mode;
            if (modeButton != null) modeButton.method_25355(buildModeLabel());
        }
        if (curChanged) lastCurrentIndex = cur;

        // A mode change alone only relabels; a size or current-index change clears the recorded
        // window so rows are rebuilt even when the visible range is unchanged.
        if (sizeChanged || curChanged) markButtonsDirty();
        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        scrollList.configure(listLeft(), listTop(), listWidth(), listHeight(), rowH());
    }

    private class_2561 buildModeLabel() {
        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        byte mode = (snap == null) ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
        return class_2561.method_43470("\u6a21\u5f0f: " + DirectQueueSnapshotModel.modeDisplay(mode));
    }

    /**
     * Skips the work when not forced and the visible range equals the recorded one. Example: 30
     * items with rows 5 to 12 visible (end exclusive) creates 14 buttons for indices 5 through 11.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = (snap == null) ? 0 : snap.items.size();
        int start = scrollList.getFirstVisibleRow();
        int end   = scrollList.getLastVisibleRowExclusive();

        if (!force && start == lastVisibleStart && end == lastVisibleEnd) return;

        lastVisibleStart = start;
        lastVisibleEnd   = end;

        // Iterates over a copy while removing each button from the screen, then empties the list.
        for (class_4185 btn : new ArrayList<>(rowButtons)) this.method_37066(btn);
        rowButtons.clear();

        // An empty or missing queue leaves no row buttons, but the window stays recorded so the
        // rebuild is not repeated.
        if (snap == null || size == 0) return;

        int panelW  = panelW();
        int panelX  = (this.field_22789 - panelW) / 2;
        // Clamps the window to the item count: with 3 items and window 0 to 8, only rows 0 to 2
        // get buttons; a start past the end gives an empty range.
        int safeStart = Math.max(0, Math.min(start, size));
        int safeEnd   = Math.max(safeStart, Math.min(end, size));

        for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
            // The lambdas need an effectively final copy of the loop index, and they send this
            // absolute queue position.
            final int idx = absoluteIndex;

            class_4185 playBtn = class_4185.method_46430(
                class_2561.method_43470("\u25b6"),
                btn -> UiChannelSender.sendDirectQueuePlayAt(idx)
            ).method_46434(panelX + panelW - 70, rowY + 1, 24, 18).method_46431();

            class_4185 removeBtn = class_4185.method_46430(
                class_2561.method_43470("\u2715"),
                btn -> UiChannelSender.sendDirectQueueRemove(idx)
            ).method_46434(panelX + panelW - 42, rowY + 1, 24, 18).method_46431();

            rowButtons.add(this.method_37063(playBtn));
            rowButtons.add(this.method_37063(removeBtn));
        }
    }

    private void markButtonsDirty() {
        lastVisibleStart = -1;
        lastVisibleEnd   = -1;
    }

    /**
     * Screen width minus 16, clamped to 280..560: width 427 gives 411, width 1000 gives 560, and
     * width 200 gives 280, making panelX negative (-40).
     */
    private int panelW() { return Math.max(280, Math.min(560, this.field_22789 - 16)); }
    private int panelH() { return Math.max(240, Math.min(380, this.field_22790 - 16)); }
    /**
     * Screens 300 or fewer pixels tall use 20-pixel rows; taller ones use 22.
     */
    private int rowH()   { return this.field_22790 <= 300 ? 20 : 22; }
    private int listLeft()  { int panelW = panelW(); int panelX = (this.field_22789 - panelW) / 2; return panelX + 14; }
    /**
     * The list starts 70 below the panel top, below the header and the button row at +30..+50;
     * listHeight removes 110 to leave room for the back button.
     */
    private int listTop()   { int panelH = panelH(); int panelY = (this.field_22790 - panelH) / 2; return panelY + 70; }
    private int listWidth() { int panelW = panelW(); return panelW - 28; }
    private int listHeight(){ int panelH = panelH(); return panelH - 110; }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When the scroll list takes the wheel, the visible rows may have shifted, so the buttons
        // are rebuilt at once instead of waiting for the next update.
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
        // No rebuild here, because every consumed drag already rebuilt the rows.
        if (scrollList.mouseReleased(click)) return true;
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        // Shows the parent screen instead of the inherited close behaviour; nothing happens while
        // field_22787 is null.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draw order is dim overlay, panel, header bar, text and rows, and the inherited rendering
        // last.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = (snap == null) ? 0 : snap.items.size();
        int cur  = (snap == null) ? -1 : snap.currentIndex;

        // Falls back to the default title when the playlist name is null or blank.
        String title = (snap != null && snap.playlistName != null && !snap.playlistName.isBlank())
            ? snap.playlistName : "\u6211\u7684\u961f\u5217";
        ctx.method_51439(this.field_22793, class_2561.method_43470(title + "  ·  共 " + size + " 首"),
            panelX + 12, panelY + 7, 0xFFFFFFFF, false);

        String tipText = "提示: ▶ 跳到该曲    ✕ 从队列移除";
        int tipWidth = this.field_22793.method_1727(tipText);
        int tipX = panelX + panelW - 14 - tipWidth;
        int clearBtnRight = panelX + 144 + 80;
        // The hint is drawn only if it fits right of the clear button with an 8-pixel gap;
        // clearBtnRight repeats that button's x plus width from method_25426, so both must change
        // together.
        if (tipX >= clearBtnRight + 8) {
            ctx.method_51439(this.field_22793, class_2561.method_43470(tipText),
                tipX, panelY + 36, 0xFFB8C3CC, false);
        }

        scrollList.drawBox(ctx);

        if (size == 0) {
            ctx.method_51439(this.field_22793, class_2561.method_43470("队列是空的，去搜索里点几首吧~"),
                listLeft(), listTop() + 8, 0xFF7F8790, false);
        } else {
            // Same clamping as rebuildRowButtonsIfNeeded, so text rows line up with their buttons.
            int safeStart = Math.max(0, Math.min(scrollList.getFirstVisibleRow(), size));
            int safeEnd   = Math.max(safeStart, Math.min(scrollList.getLastVisibleRowExclusive(), size));

            for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
                DirectQueueSnapshotModel.Item item = snap.items.get(absoluteIndex);
                int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);

                boolean hover = scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);
                boolean playing = (absoluteIndex == cur);

                // The playing highlight takes precedence over hover.
                if (playing) {
                    ctx.method_25294(scrollList.getContentLeft() - 1, rowY,
                        scrollList.getContentRight(), rowY + rowH() - 2, 0x330BF45D);
                } else if (hover) {
                    ctx.method_25294(scrollList.getContentLeft() - 1, rowY,
                        scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
                }

                // The playing row shows a marker instead of its number; other rows are numbered
                // from 1, so index 0 shows as 1.
                String indexMark = playing ? "♪ " : (absoluteIndex + 1) + ". ";
                String line = indexMark + safe(item.title) + " - " + safe(item.artist);
                int color = playing ? 0xFF0BF45D : (hover ? 0xFF96E9AF : 0xFFFFFFFF);

                // 80 pixels are reserved for the two 24-wide row buttons at the right edge.
                ctx.method_51439(this.field_22793,
                    class_2561.method_43470(trimByWidth(line, scrollList.getContentWidth() - 80)),
                    scrollList.getContentLeft(), rowY + 5, color, false);
            }

            scrollList.drawScrollbar(ctx);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) { return s == null ? "" : s; }

    /**
     * Returns s unchanged when it fits; otherwise it passes maxWidth minus the ellipsis width,
     * never below 10, to method_27523 and appends the ellipsis.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (this.field_22793.method_1727(s) <= maxWidth) return s;
        return this.field_22793.method_27523(s, Math.max(10, maxWidth - this.field_22793.method_1727("…"))) + "…";
    }

    @Override
    public boolean method_25421() { return false; }
}
