// Stand-in of Minecraft 1.21.11's screen (intermediary class_437, Mojang Screen), not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds its widgets in the order added. A left click goes to the first widget under the cursor
 * that takes it (a button presses, an edit box is focused), which then has the focus; typed
 * characters and keys go to the focused widget; Esc (256) calls onClose, which closes the screen.
 */
public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** minecraft */
    protected class_310 field_22787;
    /** font */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** What setScreen does to the new screen: size it, then build its widgets afresh. */
    final void initStandIn(class_310 minecraft, int width, int height) {
        this.field_22787 = minecraft;
        this.field_22793 = minecraft.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
        method_56131();
    }

    /** init: builds the widgets. */
    protected void method_25426() {
    }

    /** setInitialFocus */
    protected void method_56131() {
    }

    /** setInitialFocus(widget) */
    protected void method_48265(class_339 widget) {
        setFocused(widget);
    }

    /** tick */
    public void method_25393() {
    }

    /** render: the widgets draw nothing in the stand-in; the launcher lists them. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** mouseClicked: to the first widget under the cursor that takes it. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            if (widget.method_25402(click, doubled)) {
                setFocused(widget);
                if (click.method_74245() == 0) {
                    method_25398(true);
                }
                return true;
            }
        }
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(class_11909 click, double dx, double dy) {
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && method_25397()) {
            method_25398(false);
        }
        return false;
    }

    /** onClose */
    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /** isPauseScreen */
    public boolean method_25421() {
        return true;
    }

    /** removed */
    public void method_25432() {
    }

    /** addRenderableWidget */
    protected <T extends class_339> T method_37063(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    /** removeWidget */
    protected void method_37066(class_339 widget) {
        this.widgets.remove(widget);
        if (this.focused == widget) {
            setFocused(null);
        }
    }

    /** clearWidgets */
    protected void method_37067() {
        this.widgets.clear();
        setFocused(null);
    }

    /** isDragging */
    public boolean method_25397() {
        return this.dragging;
    }

    /** setDragging */
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    // Stand-in only, for the launcher:

    /** A key (GLFW code): Esc closes the screen, any other goes to the focused widget. */
    public boolean keyPressed(int keyCode) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return this.focused != null && this.focused.keyPressed(keyCode);
    }

    /** A typed character, to the focused widget. */
    public boolean charTyped(int codePoint) {
        return this.focused != null && this.focused.charTyped(codePoint);
    }

    public List<class_339> widgets() {
        return Collections.unmodifiableList(this.widgets);
    }

    public class_339 focused() {
        return this.focused;
    }

    public void setFocused(class_339 widget) {
        if (this.focused != null && this.focused != widget) {
            this.focused.setFocused(false);
        }
        this.focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }
}
