// Stand-in of Minecraft 1.21.11's mouse button event (intermediary class_11909, Mojang MouseButtonEvent), not the game.
package net.minecraft;

/**
 * Where the mouse is and which button (0 = left).
 */
public final class class_11909 {
    private final double x;
    private final double y;
    private final int button;

    /** Stand-in only: the game builds it from the cursor and a button info. */
    public class_11909(double x, double y, int button) {
        this.x = x;
        this.y = y;
        this.button = button;
    }

    /** x */
    public double comp_4798() {
        return this.x;
    }

    /** y */
    public double comp_4799() {
        return this.y;
    }

    /** button */
    public int method_74245() {
        return this.button;
    }
}
