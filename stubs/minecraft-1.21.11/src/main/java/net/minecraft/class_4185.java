// Stand-in of Minecraft 1.21.11's button (intermediary class_4185, Mojang Button), not the game.
package net.minecraft;

/**
 * Runs its OnPress when clicked while active.
 */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        this.onPress.onPress(this);
    }

    @Override
    public String describe() {
        return "button " + x() + " " + y() + " " + width() + " " + height() + " " + message().getString()
                + (this.field_22763 ? "" : " (inactive)");
    }

    /** Stand-in of Button.OnPress (intermediary class_4185.class_4241). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in of Button.Builder (intermediary class_4185.class_7840). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            // The game's builder also hands the new button its narration supplier and any tooltip
            // set on it; this one builds from the bounds, message and press action only.
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
