// Stand-in of Minecraft 1.21.11's stream codec (intermediary class_9139, Mojang StreamCodec), not the game.
package net.minecraft;

/**
 * Encodes a value into a buffer and decodes it back.
 */
public interface class_9139<B, V> {
    /** Stand-in only: decode (the game's name is not used by the mod). */
    V decode(B buf);

    /** Stand-in only: encode (the game's name is not used by the mod). */
    void encode(B buf, V value);

    /** ofMember: the encoder takes the value first, then the buffer. */
    static <B, V> class_9139<B, V> method_56438(class_9143<V, B> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }
        };
    }
}
