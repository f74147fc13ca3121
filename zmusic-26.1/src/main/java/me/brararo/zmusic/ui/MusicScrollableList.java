/*
 * Holds the scroll and scrollbar geometry for a fixed-height list of equal-height rows; it does
 * not own or draw the rows. The caller calls configure and setTotalRows, then draws rows from
 * getFirstVisibleRow up to getLastVisibleRowExclusive at getRowYByAbsoluteIndex. Every setter runs
 * clamp, which keeps scrollOffset between 0 and totalRows - visibleRows. The wheel moves one row
 * at a time; a left press on the scrollbar strip starts a drag, drag events map the mouse Y to an
 * offset, and the release ends the drag.
 */
package me.brararo.zmusic.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

public final class MusicScrollableList {
    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;

    private int totalRows;
    private int scrollOffset;

    /**
     * True from a left press on the scrollbar until the left release; until then, drag and release
     * events are ignored.
     */
    private boolean draggingScrollbar = false;

    public void configure(int x, int y, int width, int height, int rowHeight) {
        this.x = x;
        this.y = y;
        // The minimums (20 px box, 12 px rows) keep getVisibleRows from dividing by zero and give
        // it at least one row.
        this.width = Math.max(20, width);
        this.height = Math.max(20, height);
        this.rowHeight = Math.max(12, rowHeight);
        // Clamping again is needed because a new height or row height changes how many rows fit.
        clamp();
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = Math.max(0, totalRows);
        clamp();
    }

    public int getTotalRows() {
        return totalRows;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Any value is accepted and clamped, e.g. -5 becomes 0 and a value past the end becomes the
     * last full page.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        clamp();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getVisibleRows() {
        // A partial row is not counted, e.g. height 50 with rowHeight 16 gives 3.
        return Math.max(1, height / rowHeight);
    }

    public int getFirstVisibleRow() {
        return scrollOffset;
    }

    public int getLastVisibleRowExclusive() {
        // Capped at totalRows, e.g. 10 rows, offset 8 and 3 visible give 10.
        return Math.min(totalRows, scrollOffset + getVisibleRows());
    }

    public int getContentLeft() {
        return x;
    }

    public int getContentTop() {
        return y;
    }

    public int getContentRight() {
        // Reserves 12 px on the right for the 6 px scrollbar at x + width - 8 and its gaps.
        return x + width - 12;
    }

    public int getContentBottom() {
        return y + height;
    }

    public int getContentWidth() {
        return Math.max(10, getContentRight() - getContentLeft());
    }

    public int getRowYByAbsoluteIndex(int absoluteIndex) {
        // Rows outside the window give Y values above or below the box, so callers should check
        // the visible range first.
        return y + (absoluteIndex - scrollOffset) * rowHeight;
    }

    public boolean isMouseOverList(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    public boolean isMouseOverRow(int absoluteIndex, double mouseX, double mouseY) {
        // Rows outside the visible window never count as hovered, even when their computed Y would
        // hit.
        if (absoluteIndex < getFirstVisibleRow() || absoluteIndex >= getLastVisibleRowExclusive()) {
            return false;
        }
        int rowY = getRowYByAbsoluteIndex(absoluteIndex);
        return mouseX >= getContentLeft() && mouseX <= getContentRight()
                && mouseY >= rowY && mouseY <= rowY + rowHeight;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (!isMouseOverList(mouseX, mouseY)) {
            return false;
        }

        int before = scrollOffset;
        if (verticalAmount < 0) {
            scrollOffset++;
        } else if (verticalAmount > 0) {
            scrollOffset--;
        }
        clamp();
        // Returns true only if the offset moved, so wheel input at either end passes on to the
        // caller.
        return before != scrollOffset;
    }

    public boolean mouseClicked(MouseButtonEvent click) {
        // Only button 0, the left button, starts a drag.
        if (click.button() != 0) {
            return false;
        }
        if (!hasScrollbar()) {
            return false;
        }
        if (!isMouseOverScrollbar(click.x(), click.y())) {
            return false;
        }

        draggingScrollbar = true;
        // The press itself moves the thumb centre to the cursor, not only later drags.
        updateScrollFromMouse(click.y());
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent click) {
        if (click.button() != 0 || !draggingScrollbar) {
            return false;
        }
        updateScrollFromMouse(click.y());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        if (click.button() != 0 || !draggingScrollbar) {
            return false;
        }
        draggingScrollbar = false;
        return true;
    }

    public void drawBox(GuiGraphicsExtractor ctx) {
        // The background and outline sit 2 px outside the list bounds.
        ctx.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0x22171A20);
        ctx.outline(x - 2, y - 2, width + 4, height + 4, 0x443A4048);
    }

    public void drawScrollbar(GuiGraphicsExtractor ctx) {
        if (!hasScrollbar()) {
            return;
        }

        int trackX = getScrollbarX();
        int trackY = getScrollbarY();
        int trackW = getScrollbarW();
        int trackH = getScrollbarH();

        int thumbY = getThumbY();
        int thumbH = getThumbHeight();

        ctx.fill(trackX, trackY, trackX + trackW, trackY + trackH, 0x553A4048);
        ctx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFF96E9AF);
    }

    public boolean hasScrollbar() {
        return totalRows > getVisibleRows();
    }

    private void clamp() {
        // The last offset that still fills the window, e.g. 50 rows with 5 visible give 45.
        int max = Math.max(0, totalRows - getVisibleRows());
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return mouseX >= getScrollbarX()
                && mouseX <= getScrollbarX() + getScrollbarW()
                && mouseY >= getScrollbarY()
                && mouseY <= getScrollbarY() + getScrollbarH();
    }

    private void updateScrollFromMouse(double mouseY) {
        if (!hasScrollbar()) {
            scrollOffset = 0;
            return;
        }

        int maxScroll = Math.max(0, totalRows - getVisibleRows());
        int thumbH = getThumbHeight();
        int trackY = getScrollbarY();
        int trackH = getScrollbarH();

        // Centres the thumb on the cursor: with the track at y 0, height 100, thumb 20 and mouse
        // at 50, the ratio is (50 - 10) / 80 = 0.5, so maxScroll 10 gives offset 5. Math.max(1,
        // ...) avoids dividing by zero when the thumb fills the track.
        double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1, trackH - thumbH);
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        scrollOffset = (int) Math.round(ratio * maxScroll);
        clamp();
    }

    private int getScrollbarX() {
        return x + width - 8;
    }

    private int getScrollbarY() {
        return y;
    }

    private int getScrollbarW() {
        return 6;
    }

    private int getScrollbarH() {
        return height;
    }

    private int getThumbHeight() {
        int visible = getVisibleRows();
        if (totalRows <= 0) {
            return getScrollbarH();
        }
        // The thumb is sized by the visible fraction, with a 20 px minimum, e.g. 5 of 50 rows in
        // 100 px gives 10, raised to 20.
        return Math.max(20, (int) ((double) visible / totalRows * getScrollbarH()));
    }

    private int getThumbY() {
        int maxScroll = Math.max(0, totalRows - getVisibleRows());
        if (maxScroll <= 0) {
            return getScrollbarY();
        }
        int movable = getScrollbarH() - getThumbHeight();
        double ratio = (double) scrollOffset / maxScroll;
        // The reverse of updateScrollFromMouse: offset 5 of 10 with 80 px of travel puts the thumb
        // 40 px down the track.
        return getScrollbarY() + (int) Math.round(movable * ratio);
    }
}
