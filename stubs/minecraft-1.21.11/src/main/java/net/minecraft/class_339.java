// Stand-in of Minecraft 1.21.11's widget (intermediary class_339, Mojang AbstractWidget), not the game.
package net.minecraft;

/**
 * Bounds, message, active flag, tooltip and focus of a widget; a left click inside an active
 * widget calls {@link #onClick}.
 */
public abstract class class_339 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;

    /** active */
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** mouseClicked: a left click inside an active widget. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!this.field_22763 || click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        onClick(click, doubled);
        return true;
    }

    /** Stand-in only: what a click on the widget does. */
    protected abstract void onClick(class_11909 click, boolean doubled);

    /** Stand-in only: a key (GLFW code) given to the focused widget. */
    public boolean keyPressed(int keyCode) {
        return false;
    }

    /** Stand-in only: a typed character given to the focused widget. */
    public boolean charTyped(int codePoint) {
        return false;
    }

    // Stand-in only, for the screen and the launcher:

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    public int x() {
        return this.x;
    }

    public int y() {
        return this.y;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public class_2561 message() {
        return this.message;
    }

    public class_7919 tooltip() {
        return this.tooltip;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** The line the launcher prints for this widget. */
    public abstract String describe();
}
