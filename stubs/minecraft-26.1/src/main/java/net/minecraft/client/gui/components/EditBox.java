package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in of the game's text field (not the game): keeps its value (typing appends, Backspace
 * removes the last character), max length, editable flag, responder and hint.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** A click focuses the field; the screen keeps the focus. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        return true;
    }

    /**
     * Only Backspace, always at the end: the game's field edits at its cursor and handles other
     * keys.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 259 || !editable || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    /**
     * Every code point is appended, where the game's field drops characters not allowed in chat.
     */
    public boolean charTyped(CharacterEvent event) {
        if (!editable) {
            return false;
        }
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }
}
