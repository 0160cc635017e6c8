// Stand-in for Minecraft's FriendlyByteBuf: packets are written into and read back from real bytes.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf(byte[] bytes) {
        data = Arrays.copyOf(bytes, Math.max(bytes.length, 1));
        writerIndex = bytes.length;
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
        }
    }

    private byte next() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        return next();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return next() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (next() & 0xFF);
        }
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int position = 0;
        byte current;
        do {
            current = next();
            value |= (current & 127) << position++ * 7;
            if (position > 5) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 128) != 0);
        return value;
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String value) {
        // No length limit applies here; the game's writeUtf rejects strings longer than 32767
        // characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        // Only the readable bytes bound the length here; the game's readUtf also rejects strings
        // longer than 32767 characters.
        int length = m_130242_();
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds readable bytes");
        }
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }
}
