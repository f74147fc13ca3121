// Stand-in of Minecraft 1.21.11's window (intermediary class_1041, Mojang Window), not the game.
package net.minecraft;

/**
 * A window of a fixed GUI-scaled size.
 */
public class class_1041 {
    private final int guiWidth;
    private final int guiHeight;

    class_1041(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** getGuiScaledWidth */
    public int method_4486() {
        return this.guiWidth;
    }

    /** Stand-in only: the GUI-scaled height. */
    public int guiScaledHeight() {
        return this.guiHeight;
    }
}
