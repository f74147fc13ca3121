/*
 * Wraps one clientbound packet body on the "zmusic:channel" channel as an opaque byte array. The
 * codec copies the bytes unchanged in both directions, so parsing is left to whoever reads the
 * array.
 */
package me.brararo.zmusic.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RawMusicPayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RawMusicPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("zmusic", "channel")
    );

    public static final StreamCodec<FriendlyByteBuf, RawMusicPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeBytes(value.data()),
            buf -> {
                // The decoder takes every remaining readable byte as the body, so there is no
                // length prefix. An empty packet yields a zero-length array.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new RawMusicPayload(data);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
