// Stand-in for Minecraft's RegistryFriendlyByteBuf: bytes written, then read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer readable;

    public void writeByte(int value) {
        written.write(value);
    }

    /**
     * The first read snapshots what was written, so later writes are never read back; a Netty
     * buffer lets reads and writes interleave.
     */
    public byte readByte() {
        if (readable == null) {
            readable = ByteBuffer.wrap(written.toByteArray());
        }
        return readable.get();
    }

    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        return (int) readVarLong();
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeDouble(double value) {
        long bits = Double.doubleToLongBits(value);
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (bits >>> shift));
        }
    }

    public double readDouble() {
        long bits = 0;
        for (int index = 0; index < 8; index++) {
            bits = bits << 8 | (readByte() & 0xFF);
        }
        return Double.longBitsToDouble(bits);
    }
}
