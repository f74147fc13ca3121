package net.minecraft.network;

import java.util.Arrays;

/**
 * Stand-in of the game's network buffer (not the game): bytes written at the end, read from the
 * start, over a growable array.
 */
public final class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf writeBytes(byte[] src) {
        if (writerIndex + src.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + src.length));
        }
        System.arraycopy(src, 0, bytes, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("only " + readableBytes() + " bytes readable");
        }
        System.arraycopy(bytes, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }
}
