/*
 * Record that carries the raw bytes of a packet on the zmusic:ui id. Its codec writes the array
 * through method_52983 and decodes by copying all remaining readable bytes.
 */
package me.brararo.zmusic.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RawUiPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<RawUiPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("zmusic", "ui"));

    public static final class_9139<class_2540, RawUiPayload> CODEC = class_9139.method_56438(
            (RawUiPayload value, class_2540 buf) -> buf.method_52983(value.data),
            (class_2540 buf) -> {
                // Sized from readableBytes, so this payload consumes the rest of the buffer.
                // Nothing after it can be read from the same buffer.
                byte[] data = new byte[buf.readableBytes()];
                buf.method_52979(data);
                return new RawUiPayload(data);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
