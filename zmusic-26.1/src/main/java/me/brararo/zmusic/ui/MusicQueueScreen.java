/*
 * Shows the client's direct play queue as a centred panel with a mode toggle, a clear button, a
 * back button and a scrolling list of tracks that each have a play and a remove button. Every
 * action only sends a request through UiChannelSender. The display is read fresh from
 * DirectQueueState on each tick and render, so changes appear once a new snapshot arrives. The
 * tick compares size, mode and current index with the last values it saw, and rebuilds the per-row
 * buttons only when those values or the visible row range change.
 */
package me.brararo.zmusic.ui;

import java.util.ArrayList;
import java.util.List;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.DirectQueueSnapshotModel;
import me.brararo.zmusic.sync.DirectQueueState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class MusicQueueScreen extends Screen {
    private final Screen parent;
    /**
     * Shared by layout, input and drawing; configure must run before its visible-row getters are
     * read, which is why init and tick both call configureScrollList first.
     */
    private final MusicScrollableList scrollList = new MusicScrollableList();
    /**
     * Holds the play/remove pairs for the rows now on screen, two buttons per row, so they can be
     * removed from the screen before a rebuild.
     */
    private final List<Button> rowButtons = new ArrayList<>();

    private Button modeButton;
    private Button clearButton;
    private Button closeButton;

    /**
     * Visible range from the last rebuild; markButtonsDirty resets both to -1 to make the next
     * call rebuild.
     */
    private int lastVisibleStart = -1;
    private int lastVisibleEnd = -1;
    private int lastSize = -1;
    private byte lastMode = -1;
    /**
     * Starts at -2 so the first tick differs even from the -1 used when there is no snapshot.
     */
    private int lastCurrentIndex = -2;

    public MusicQueueScreen(Screen parent) {
        super(Component.literal("我的队列"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        // The click only asks for the next mode; the label changes later, when tick sees the new
        // mode in a snapshot.
        modeButton = this.addRenderableWidget(Button.builder(buildModeLabel(), btn -> {
            DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
            byte current = snap == null ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
            byte next = DirectQueueSnapshotModel.nextMode(current);
            UiChannelSender.sendDirectPlaylistMode(DirectQueueSnapshotModel.modeToString(next));
        }).bounds(panelX + 14, panelY + 30, 120, 20).build());

        clearButton = this.addRenderableWidget(Button.builder(Component.literal("清空队列"), btn -> {
            UiChannelSender.sendDirectQueueClear();
        }).bounds(panelX + 144, panelY + 30, 80, 20).build());

        closeButton = this.addRenderableWidget(Button.builder(Component.literal("返回"), btn -> this.onClose())
                .bounds(panelX + panelW - 70, panelY + panelH - 28, 56, 20)
                .build());

        configureScrollList();
        // Forced because init can run again on resize, and the old row buttons sit at old
        // coordinates.
        rebuildRowButtonsIfNeeded(true);
    }

    @Override
    public void tick() {
        super.tick();
        // Reconfigured every tick so the list follows the current screen size before the row count
        // and range are read.
        configureScrollList();

        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = snap == null ? 0 : snap.items.size();
        byte mode = snap == null ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
        int cur = snap == null ? -1 : snap.currentIndex;

        scrollList.setTotalRows(size);

        boolean sizeChanged = size != lastSize;
        boolean modeChanged = mode != lastMode;
        boolean curChanged = cur != lastCurrentIndex;

        if (sizeChanged) {
            lastSize = size;
        }
        if (modeChanged) {
            lastMode = mode;
            if (modeButton != null) {
                modeButton.setMessage(buildModeLabel());
            }
        }
        if (curChanged) {
            lastCurrentIndex = cur;
        }

        // A mode change alone needs no new row buttons, since rows do not depend on the mode.
        if (sizeChanged || curChanged) {
            markButtonsDirty();
        }

        rebuildRowButtonsIfNeeded(false);
    }

    private void configureScrollList() {
        scrollList.configure(
                listLeft(),
                listTop(),
                listWidth(),
                listHeight(),
                rowH()
        );
    }

    private Component buildModeLabel() {
        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        byte mode = snap == null ? DirectQueueSnapshotModel.MODE_NORMAL : snap.mode;
        return Component.literal("模式: " + DirectQueueSnapshotModel.modeDisplay(mode));
    }

    /**
     * Without force, returns early when the visible range matches the last one. Otherwise it
     * removes every old row button and adds a play and a remove button for each visible row, lined
     * up with that row's y position.
     */
    private void rebuildRowButtonsIfNeeded(boolean force) {
        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = snap == null ? 0 : snap.items.size();
        int start = scrollList.getFirstVisibleRow();
        int end = scrollList.getLastVisibleRowExclusive();

        if (!force && start == lastVisibleStart && end == lastVisibleEnd) {
            return;
        }

        lastVisibleStart = start;
        lastVisibleEnd = end;

        // Iterates over a copy, so removing widgets from the screen does not change the list being
        // looped over.
        List<Button> oldButtons = new ArrayList<>(rowButtons);
        for (Button button : oldButtons) {
            this.removeWidget(button);
        }
        rowButtons.clear();

        if (snap == null || size == 0) {
            return;
        }

        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        // Clamps the visible range into 0..size so a stale range after items are removed never
        // indexes past the end; for example, size 3 with range 5..8 gives 3..3 and no buttons.
        int safeStart = Math.max(0, Math.min(start, size));
        int safeEnd = Math.max(safeStart, Math.min(end, size));

        for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
            int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
            // Copied into a final local for the lambdas; the absolute queue index is what the
            // server receives.
            final int idx = absoluteIndex;

            // Placed at panel right minus 70 and minus 42, each 24 wide, which is the 80 pixels
            // the row text leaves free.
            Button playBtn = Button.builder(Component.literal("▶"), btn -> UiChannelSender.sendDirectQueuePlayAt(idx))
                    .bounds(panelX + panelW - 70, rowY + 1, 24, 18)
                    .build();

            Button removeBtn = Button.builder(Component.literal("✕"), btn -> UiChannelSender.sendDirectQueueRemove(idx))
                    .bounds(panelX + panelW - 42, rowY + 1, 24, 18)
                    .build();

            rowButtons.add(this.addRenderableWidget(playBtn));
            rowButtons.add(this.addRenderableWidget(removeBtn));
        }
    }

    private void markButtonsDirty() {
        lastVisibleStart = -1;
        lastVisibleEnd = -1;
    }

    private int panelW() {
        // Takes the screen width minus 16 and keeps it between 280 and 560; a 400-wide screen
        // gives 384, so panelX is 8.
        return Math.max(280, Math.min(560, this.width - 16));
    }

    private int panelH() {
        return Math.max(240, Math.min(380, this.height - 16));
    }

    private int rowH() {
        // Screens 300 or fewer pixels tall get 20-pixel rows instead of 22.
        return this.height <= 300 ? 20 : 22;
    }

    private int listLeft() {
        int panelW = panelW();
        int panelX = (this.width - panelW) / 2;
        return panelX + 14;
    }

    private int listTop() {
        int panelH = panelH();
        int panelY = (this.height - panelH) / 2;
        // 70 pixels down leaves room for the 22-pixel title bar and the button row at panelY + 30.
        return panelY + 70;
    }

    private int listWidth() {
        int panelW = panelW();
        return panelW - 28;
    }

    private int listHeight() {
        int panelH = panelH();
        // Subtracting 110 (70 above plus 40 below) keeps the list clear of the back button at
        // panelH - 28; a 240-high panel gives a 130-high list.
        return panelH - 110;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (scrollList.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            // Forced because a consumed scroll may have moved the visible range.
            rebuildRowButtonsIfNeeded(true);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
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
        // No rebuild here, because releasing does not move the range; press and drag already
        // rebuilt.
        if (scrollList.mouseReleased(click)) {
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void onClose() {
        // Goes back to the parent screen instead of closing all screens.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, this.width, this.height, 0x66000000);

        int panelW = panelW();
        int panelH = panelH();
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);

        DirectQueueSnapshotModel snap = DirectQueueState.getCurrent();
        int size = snap == null ? 0 : snap.items.size();
        int cur = snap == null ? -1 : snap.currentIndex;
        String title = snap == null || snap.playlistName == null || snap.playlistName.isBlank()
                ? "我的队列"
                : snap.playlistName;
        ctx.text(font, Component.literal(title + "  ·  共 " + size + " 首"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);

        // 提示区（不与按钮区重叠）
        String tipText = "提示: ▶ 跳到该曲    ✕ 从队列移除";
        int tipWidth = font.width(tipText);
        int tipX = panelX + panelW - 14 - tipWidth;
        // Right edge of the clear button, from its bounds in init: panelX + 144 + 80.
        int clearBtnRight = panelX + 144 + 80;
        // The hint is drawn only if its right-aligned left edge stays at least 8 pixels past the
        // clear button; on narrow panels it is skipped.
        if (tipX >= clearBtnRight + 8) {
            ctx.text(font, Component.literal(tipText), tipX, panelY + 36, 0xFFB8C3CC, false);
        }

        scrollList.drawBox(ctx);

        if (size == 0) {
            ctx.text(font, Component.literal("队列是空的，去搜索里点几首吧~"), listLeft(), listTop() + 8, 0xFF7F8790, false);
        } else {
            // Same clamping as in the button rebuild, so text and buttons cover the same rows.
            int safeStart = Math.max(0, Math.min(scrollList.getFirstVisibleRow(), size));
            int safeEnd = Math.max(safeStart, Math.min(scrollList.getLastVisibleRowExclusive(), size));

            for (int absoluteIndex = safeStart; absoluteIndex < safeEnd; absoluteIndex++) {
                DirectQueueSnapshotModel.Item item = snap.items.get(absoluteIndex);
                int rowY = scrollList.getRowYByAbsoluteIndex(absoluteIndex);
                boolean hover = scrollList.isMouseOverRow(absoluteIndex, mouseX, mouseY);
                boolean playing = absoluteIndex == cur;

                if (playing) {
                    ctx.fill(scrollList.getContentLeft() - 1, rowY, scrollList.getContentRight(), rowY + rowH() - 2, 0x330BF45D);
                } else if (hover) {
                    ctx.fill(scrollList.getContentLeft() - 1, rowY, scrollList.getContentRight(), rowY + rowH() - 2, 0x223A4048);
                }

                // The playing row shows a note instead of its 1-based number.
                String indexMark = playing ? "♪ " : (absoluteIndex + 1) + ". ";
                String line = indexMark + safe(item.title) + " - " + safe(item.artist);
                int color = playing ? 0xFF0BF45D : (hover ? 0xFF96E9AF : 0xFFFFFFFF);
                // The 80 pixels taken off leave space for the row's play and remove buttons.
                ctx.text(font, Component.literal(trimByWidth(line, scrollList.getContentWidth() - 80)), scrollList.getContentLeft(), rowY + 5, color, false);
            }

            scrollList.drawScrollbar(ctx);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (font.width(s) <= maxWidth) {
            return s;
        }
        // Cuts to the width left after the ellipsis, but never below 10 pixels, then adds the
        // ellipsis back.
        return font.plainSubstrByWidth(s, Math.max(10, maxWidth - font.width("…"))) + "…";
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the queue is open.
        return false;
    }
}
