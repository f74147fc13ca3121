/*
 * Wraps one packet body on the "zmusic:ui" channel as an opaque byte array. UiChannelSender fills
 * it with requests built by ClientPacketWriter.
 */
package me.brararo.zmusic.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RawUiPayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RawUiPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("zmusic", "ui"));

    public static final StreamCodec<FriendlyByteBuf, RawUiPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeBytes(value.data()),
            buf -> {
                // The decoder reads all remaining bytes and the encoder writes the array back
                // verbatim, so a round trip returns the same bytes.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new RawUiPayload(data);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
