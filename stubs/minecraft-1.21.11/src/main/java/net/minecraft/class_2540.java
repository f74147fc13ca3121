// Stand-in of Minecraft 1.21.11's packet buffer (intermediary class_2540, Mojang FriendlyByteBuf), not the game.
package net.minecraft;

import java.util.Arrays;

/**
 * A growing byte array with a read and a write position, instead of a Netty buffer.
 */
public class class_2540 {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    /** Stand-in only: an empty buffer to write into. */
    public class_2540() {
        this.bytes = new byte[64];
    }

    /** Stand-in only: a buffer to read these bytes from. */
    public class_2540(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    /** writeBytes */
    public class_2540 method_52983(byte[] src) {
        if (this.writerIndex + src.length > this.bytes.length) {
            this.bytes = Arrays.copyOf(this.bytes, Math.max(this.bytes.length * 2, this.writerIndex + src.length));
        }
        System.arraycopy(src, 0, this.bytes, this.writerIndex, src.length);
        this.writerIndex += src.length;
        return this;
    }

    /** readBytes: fills dst, or throws when fewer bytes are left, as Netty does. */
    public class_2540 method_52979(byte[] dst) {
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("readerIndex(" + this.readerIndex + ") + length(" + dst.length
                    + ") exceeds writerIndex(" + this.writerIndex + ")");
        }
        System.arraycopy(this.bytes, this.readerIndex, dst, 0, dst.length);
        this.readerIndex += dst.length;
        return this;
    }

    /** Netty's ByteBuf.readableBytes (not remapped). */
    public int readableBytes() {
        return this.writerIndex - this.readerIndex;
    }

    /** Stand-in only: every byte written, from the start. */
    public byte[] writtenBytes() {
        return Arrays.copyOf(this.bytes, this.writerIndex);
    }
}
