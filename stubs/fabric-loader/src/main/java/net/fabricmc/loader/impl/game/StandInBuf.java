package net.fabricmc.loader.impl.game;

import java.util.Arrays;

/**
 * The byte buffer under both Minecraft stand-ins' network buffers, in place of the game's Netty
 * buffer: bytes written at the end, read from the start, over a growable array. Not Netty.
 */
public class StandInBuf {
    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public StandInBuf writeBytes(byte[] src) {
        if (writerIndex + src.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + src.length));
        }
        System.arraycopy(src, 0, bytes, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    /** Fills dst, or throws when fewer bytes are left, as Netty does. */
    public StandInBuf readBytes(byte[] dst) {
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
