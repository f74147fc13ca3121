/*
 * Keeps the geometry and scroll position of a vertical list of fixed-height rows with a draggable
 * scrollbar on its right edge; it neither stores nor draws the rows. A caller sets the box with
 * configure and the row count with setTotalRows. It then draws the rows from getFirstVisibleRow up
 * to getLastVisibleRowExclusive at getRowYByAbsoluteIndex, and forwards wheel and mouse events.
 * Each setter ends in clamp, which holds scrollOffset between 0 and totalRows minus visible rows.
 * A press on the scrollbar sets draggingScrollbar, drags then move the offset with the mouse Y,
 * and a release clears it.
 */
package me.brararo.zmusic.ui;

import net.minecraft.class_11909;
import net.minecraft.class_332;

public final class MusicScrollableList {
    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;

    private int totalRows;
    private int scrollOffset;

    private boolean draggingScrollbar;

    public void configure(int x, int y, int width, int height, int rowHeight) {
        this.x = x;
        this.y = y;
        // Width and height are floored at 20 and row height at 12, so getVisibleRows never divides
        // by zero.
        this.width = Math.max(20, width);
        this.height = Math.max(20, height);
        this.rowHeight = Math.max(12, rowHeight);
        // Resizing changes how many rows fit, so the offset is re-clamped.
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

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        clamp();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getVisibleRows() {
        // At least one row counts as visible even when the box is shorter than a row; e.g. height
        // 100 with rowHeight 18 gives 5.
        return Math.max(1, height / rowHeight);
    }

    public int getFirstVisibleRow() {
        return scrollOffset;
    }

    public int getLastVisibleRowExclusive() {
        return Math.min(totalRows, scrollOffset + getVisibleRows());
    }

    public int getContentLeft() {
        return x;
    }

    public int getContentTop() {
        return y;
    }

    public int getContentRight() {
        // Content stops 12 pixels short of the right edge, clear of the 6-pixel scrollbar that
        // starts 8 pixels in.
        return x + width - 12;
    }

    public int getContentBottom() {
        return y + height;
    }

    public int getContentWidth() {
        return Math.max(10, getContentRight() - getContentLeft());
    }

    public int getRowYByAbsoluteIndex(int absoluteIndex) {
        // Gives Y relative to the scroll offset; e.g. offset 3, rowHeight 16, index 5 gives y +
        // 32, and indices above the offset land above the box.
        return y + (absoluteIndex - scrollOffset) * rowHeight;
    }

    public boolean isMouseOverList(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width
                && mouseY >= y && mouseY <= y + height;
    }

    public boolean isMouseOverRow(int absoluteIndex, double mouseX, double mouseY) {
        // Rows outside the visible window never count as hovered, even if their computed Y falls
        // inside the box.
        if (absoluteIndex < getFirstVisibleRow() || absoluteIndex >= getLastVisibleRowExclusive()) {
            return false;
        }

        int rowY = getRowYByAbsoluteIndex(absoluteIndex);

        return mouseX >= getContentLeft() && mouseX <= getContentRight()
                && mouseY >= rowY && mouseY <= rowY + rowHeight;
    }

    /**
     * Returns true only when the offset moved, so a wheel turn at either end reports unhandled
     * even over the list.
     */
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
        return before != scrollOffset;
    }

    public boolean mouseClicked(class_11909 click) {
        // Only events whose method_74245() is 0 are handled; comp_4798 and comp_4799 serve as the
        // mouse X and Y.
        if (click.method_74245() != 0) {
            return false;
        }

        if (!hasScrollbar()) {
            return false;
        }

        if (isMouseOverScrollbar(click.comp_4798(), click.comp_4799())) {
            draggingScrollbar = true;
            // Jumps the offset to the press point at once, not only on the first drag.
            updateScrollFromMouse(click.comp_4799());
            return true;
        }

        return false;
    }

    public boolean mouseDragged(class_11909 click) {
        if (click.method_74245() != 0) {
            return false;
        }

        if (draggingScrollbar) {
            updateScrollFromMouse(click.comp_4799());
            return true;
        }

        return false;
    }

    public boolean mouseReleased(class_11909 click) {
        if (click.method_74245() != 0) {
            return false;
        }

        // Consumes the release only if it ends a drag begun on the scrollbar.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }

        return false;
    }

    public void drawBox(class_332 ctx) {
        ctx.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, 0x22171A20);
        ctx.method_73198(x - 2, y - 2, width + 4, height + 4, 0x443A4048);
    }

    public void drawScrollbar(class_332 ctx) {
        if (!hasScrollbar()) {
            return;
        }

        int trackX = getScrollbarX();
        int trackY = getScrollbarY();
        int trackW = getScrollbarW();
        int trackH = getScrollbarH();

        int thumbY = getThumbY();
        int thumbH = getThumbHeight();

        ctx.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0x553A4048);
        ctx.method_25294(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFF96E9AF);
    }

    public boolean hasScrollbar() {
        // Overflow is required, so with exactly as many rows as fit, no scrollbar is drawn and
        // presses are not taken.
        return totalRows > getVisibleRows();
    }

    private void clamp() {
        // The maximum offset keeps the last page full; e.g. 12 rows with 5 visible gives 7,
        // showing rows 7 to 11.
        int max = Math.max(0, totalRows - getVisibleRows());
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return mouseX >= getScrollbarX() && mouseX <= getScrollbarX() + getScrollbarW()
                && mouseY >= getScrollbarY() && mouseY <= getScrollbarY() + getScrollbarH();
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

        // Centers the thumb on the pointer and maps the thumb's travel to 0..1, then to the offset
        // range. Track 100, thumb 40, trackY 0, mouse 50: (50 - 20) / 60 = 0.5, times maxScroll 7
        // rounds to 4. Math.max(1, ...) avoids dividing by zero when the thumb fills the track.
        double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1, (trackH - thumbH));
        ratio = Math.max(0, Math.min(1, ratio));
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

    /**
     * Thumb length follows visible/total and is floored at 20 pixels; e.g. 5 of 20 rows on a
     * 100-pixel track gives 25.
     */
    private int getThumbHeight() {
        int visible = getVisibleRows();
        if (totalRows <= 0) {
            return getScrollbarH();
        }

        double ratio = (double) visible / totalRows;
        return Math.max(20, (int) (ratio * getScrollbarH()));
    }

    private int getThumbY() {
        int maxScroll = Math.max(0, totalRows - getVisibleRows());
        if (maxScroll <= 0) {
            return getScrollbarY();
        }

        // The thumb top travels over track length minus thumb length, so at maxScroll its bottom
        // meets the track bottom; e.g. track 100, thumb 25 gives 75.
        int movable = getScrollbarH() - getThumbHeight();
        double ratio = (double) scrollOffset / maxScroll;
        return getScrollbarY() + (int) Math.round(movable * ratio);
    }
}
