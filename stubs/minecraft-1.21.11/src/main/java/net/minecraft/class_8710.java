// Stand-in of Minecraft 1.21.11's custom payload (intermediary class_8710, Mojang CustomPacketPayload), not the game.
package net.minecraft;

public interface class_8710 {
    /** type */
    class_9154<? extends class_8710> method_56479();

    /** Stand-in of CustomPacketPayload.Type (intermediary class_8710.class_9154): a channel id. */
    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = id;
        }

        /** Stand-in only: the channel id. */
        public class_2960 id() {
            return this.id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_9154<?> other && other.id.equals(this.id);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public String toString() {
            return this.id.toString();
        }
    }
}
