package me.brararo.zmusic.support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds a frame by the wire format's rules (ClientPacketReader's Javadoc): an opcode byte, then
 * the fields in the order the test writes them.
 */
public final class Frame {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private Frame() {
    }

    public static Frame op(int opcode) {
        return new Frame().b(opcode);
    }

    public Frame b(int value) {
        return write(() -> out.writeByte(value));
    }

    public Frame bool(boolean value) {
        return write(() -> out.writeBoolean(value));
    }

    public Frame i(int value) {
        return write(() -> out.writeInt(value));
    }

    public Frame l(long value) {
        return write(() -> out.writeLong(value));
    }

    /** A string: its UTF-8 byte count, then the bytes; null is the count -1. */
    public Frame s(String value) {
        if (value == null) {
            return i(-1);
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        return i(utf8.length).write(() -> out.write(utf8));
    }

    public byte[] bytes() {
        return bytes.toByteArray();
    }

    private Frame write(IoAction action) {
        try {
            action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private interface IoAction {
        void run() throws IOException;
    }
}
