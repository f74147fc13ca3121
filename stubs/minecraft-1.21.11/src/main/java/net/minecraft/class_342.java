// Stand-in of Minecraft 1.21.11's text field (intermediary class_342, Mojang EditBox), not the game.
package net.minecraft;

/**
 * Keeps its value (cut to the max length, 32 unless set), the editable flag and the hint. A click
 * focuses it; while focused and editable it takes typed characters at the end of the value, and
 * Backspace (259) takes the last one away.
 */
public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 hint;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
        }
    }

    /** setHint */
    public void method_47404(class_2561 hint) {
        this.hint = hint;
    }

    /** getValue */
    public String method_1882() {
        return this.value;
    }

    /** setValue */
    public void method_1852(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
    }

    /** setEditable */
    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
    }

    @Override
    public boolean charTyped(int codePoint) {
        if (!isFocused() || !this.editable) {
            return false;
        }
        // What the game's chat filter lets through: no control characters, no section sign.
        if (codePoint < ' ' || codePoint == 127 || codePoint == 167) {
            return false;
        }
        String typed = new String(Character.toChars(codePoint));
        if (this.value.length() + typed.length() <= this.maxLength) {
            this.value += typed;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!isFocused() || !this.editable) {
            return false;
        }
        if (keyCode == 259 && !this.value.isEmpty()) {
            this.value = this.value.substring(0, this.value.offsetByCodePoints(this.value.length(), -1));
            return true;
        }
        return false;
    }

    // Stand-in only:

    public int maxLength() {
        return this.maxLength;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public class_2561 hint() {
        return this.hint;
    }

    @Override
    public String describe() {
        return "edit " + x() + " " + y() + " " + width() + " " + height() + " " + this.value;
    }
}
