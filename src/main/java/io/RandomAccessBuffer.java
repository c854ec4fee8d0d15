/*
 * Reads and writes typed values in a byte array at a movable cursor, for buffers stored in either
 * byte order. Multi-byte reads copy the bytes, reverse them when current differs from to, and
 * assemble them high byte first. Writes build big-endian bytes and reverse them back into current
 * order. Each offset overload sets the cursor and delegates to the cursorless method, which leaves
 * the cursor just past the value, so later calls continue from there. The hash helpers XOR values
 * read at every fourth byte into a seed.
 */
package io;

import java.nio.ByteOrder;
import java.util.BitSet;

public class RandomAccessBuffer
{
    /**
     * current is the order the buffer is stored in, and to is the order values are assembled in;
     * the constructor fixes to at big-endian. Both fields are public, and changing either one
     * changes how every later multi-byte read and write orders its bytes.
     */
    public ByteOrder current, to;

    byte[] buffer;
    /**
     * Cursor into buffer with no bounds check; a position past the end fails only at the next
     * access, with ArrayIndexOutOfBoundsException.
     */
    int pos = 0;

    public RandomAccessBuffer(byte[] buffer, ByteOrder current)
    {
        this.buffer = buffer;
        this.current = current;
        this.to = ByteOrder.BIG_ENDIAN;
    }

    public void seek(int offset)
    {
        this.pos = offset;
    }

    /**
     * XORs a long read at each multiple of 4 that leaves at least 8 bytes, so the windows overlap:
     * with 16 bytes it folds the longs at 0, 4 and 8 into sig. The reads move the cursor, and an
     * array shorter than 8 bytes returns sig unchanged.
     */
    public long get64bitHash(long sig)
    {
        for (int i = 0; i < getSize(); i = i + 4)
            if (getSize() - i >= 8)
                sig ^= readLong(i);
        return sig;
    }

    /**
     * XORs the int at every multiple of 4 that has four bytes left, covering each full 4-byte
     * group once; with 10 bytes it folds the ints at 0 and 4 and ignores the last two bytes.
     */
    public int get32bitHash(int sig)
    {
        for (int i = 0; i < getSize(); i = i + 4)
            if (getSize() - i >= 4)
                sig ^= readInt(i);
        return sig;
    }

    /**
     * Reads a short only at multiples of 4, so bytes 2 and 3 of each group never enter the hash; a
     * 6-byte array folds the shorts at 0 and 4.
     */
    public short get16bitHash(short sig)
    {
        for (int i = 0; i < getSize(); i = i + 4)
            if (getSize() - i >= 2)
                sig ^= readShort(i);
        return sig;
    }

    public byte readByte()
    {
        byte b = buffer[pos];
        pos++;
        return b;
    }

    /**
     * Widens the byte to 0..255, so 0xF0 gives 240 rather than -16.
     */
    public short readUByte()
    {
        byte b = buffer[pos];
        pos++;
        return (short) (b & 0xFF);
    }

    /**
     * With current little-endian, stored bytes 01 02 are reversed to 02 01 and give 0x0201; with
     * big-endian current they give 0x0102.
     */
    public short readShort()
    {
        byte[] data = readBytesCorrectOrder(2);
        return (short) (((data[0] << 8) & 0xFF00) | (data[1] & 0xFF));
    }

    /**
     * Same bytes as readShort, returned as an int in 0..65535, so FF FF gives 65535 rather than
     * -1.
     */
    public int readUShort()
    {
        byte[] data = readBytesCorrectOrder(2);
        return ((data[0] << 8) & 0xFF00) | (data[1] & 0xFF);
    }

    public int readInt()
    {
        byte[] data = readBytesCorrectOrder(4);
        return ((data[0] << 24) & 0xFF000000) | ((data[1] << 16) & 0xFF0000)
                | ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
    }

    /**
     * The masks on the widened longs stop the top bit from sign-extending, so FF FF FF FF gives
     * 4294967295, not -1.
     */
    public long readUInt()
    {
        byte[] data = readBytesCorrectOrder(4);
        return (((long) data[0] << 24) & 0xFF000000L) | (((long) data[1] << 16) & 0xFF0000L)
                | (((long) data[2] << 8) & 0xFF00L) | ((long) data[3] & 0xFFL);
    }

    public long readLong()
    {
        byte[] data = readBytesCorrectOrder(8);
        return (((long) data[0] << 56) & 0xFF00000000000000L) | (((long) data[1] << 48) & 0xFF000000000000L)
                | (((long) data[2] << 40) & 0xFF0000000000L) | (((long) data[3] << 32) & 0xFF00000000L)
                | (((long) data[4] << 24) & 0xFF000000L) | (((long) data[5] << 16) & 0xFF0000L)
                | (((long) data[6] << 8) & 0xFF00L) | ((long) data[7] & 0xFFL);
    }

    public float readFloat()
    {
        int i = readInt();
        return Float.intBitsToFloat(i);
    }

    /**
     * Reads bytes up to a zero byte, consuming the terminator, and turns each byte into one char.
     * With no zero before the end of the array, the read throws ArrayIndexOutOfBoundsException.
     */
    public String readString()
    {
        String string = "";
        byte b = buffer[pos];
        pos++;
        while (b != 0)
        {
            string += (char) b;
            b = buffer[pos];
            pos++;
        }
        return string;
    }

    /**
     * Always advances the cursor by length, even when a zero ends the text early. Reversed, each
     * byte is prepended, so bytes c, b, a, 0 read as abc; otherwise bytes a, b, c, 0 read as abc.
     */
    public String readString(int length, boolean reversed)
    {
        if (reversed)
        {
            String string = "";
            for (int i = 0; i < length; i++)
            {
                byte b = buffer[pos + i];
                if (b == 0)
                    break;
                string = (char) b + string;
            }
            pos += length;
            return string;
        }

        String string = "";
        for (int i = 0; i < length; i++)
        {
            byte b = buffer[pos + i];
            if (b == 0)
                break;
            string += (char) b;
        }
        pos += length;
        return string;
    }

    /**
     * Bit i of the set is bit i of the byte, counting from the least significant, so 0x05 sets
     * bits 0 and 2. The wider masks read through readShort and readInt and so follow the buffer's
     * byte order.
     */
    public BitSet readBitmask8()
    {
        BitSet bitset = new BitSet(8);
        byte b = readByte();
        for (int i = 0; i < 8; i++)
        {
            boolean bit = ((b >>> i) & 1) == 1;
            bitset.set(i, bit);
        }
        return bitset;
    }

    public BitSet readBitmask16()
    {
        BitSet bitset = new BitSet(16);
        short s = readShort();
        for (int i = 0; i < 16; i++)
        {
            boolean bit = ((s >>> i) & 1) == 1;
            bitset.set(i, bit);
        }
        return bitset;
    }

    public BitSet readBitmask32()
    {
        BitSet bitset = new BitSet(32);
        int d = readInt();
        for (int i = 0; i < 32; i++)
        {
            boolean bit = ((d >>> i) & 1) == 1;
            bitset.set(i, bit);
        }
        return bitset;
    }

    /**
     * Copies amount bytes in stored order with no reordering; an amount of 0 returns an empty
     * array and leaves the cursor where it was.
     */
    public byte[] readBytes(int amount)
    {
        byte[] data = new byte[amount];
        for (int i = 0; i < amount; i++)
        {
            data[i] = buffer[pos];
            pos++;
        }

        return data;
    }

    public byte[] readBytesCorrectOrder(int amount)
    {
        return correctByteOrder(readBytes(amount), current, to);
    }

    public void writeByte(byte b)
    {
        buffer[pos] = b;
        pos++;
    }

    public void writeUByte(short b)
    {
        buffer[pos] = (byte) b;
        pos++;
    }

    /**
     * Builds the big-endian pair and lets writeBytesCorrectOrder reverse it for a little-endian
     * buffer, the inverse of readShort: writing 0x0201 to a little-endian buffer stores 01 02.
     */
    public void writeShort(short s)
    {
        byte[] data = new byte[2];
        data[0] = (byte) ((s >> 8) & 0xFF);
        data[1] = (byte) (s & 0xFF);
        writeBytesCorrectOrder(data);
    }

    public void writeUShort(int s)
    {
        byte[] data = new byte[2];
        data[0] = (byte) ((s >> 8) & 0xFF);
        data[1] = (byte) (s & 0xFF);
        writeBytesCorrectOrder(data);
    }

    public void writeInt(int i)
    {
        byte[] data = new byte[4];
        data[0] = (byte) ((i >> 24) & 0xFF);
        data[1] = (byte) ((i >> 16) & 0xFF);
        data[2] = (byte) ((i >> 8) & 0xFF);
        data[3] = (byte) (i & 0xFF);
        writeBytesCorrectOrder(data);
    }

    /**
     * Writes only the low 32 bits of the long, so any value from 0 to 4294967295 round-trips
     * through readUInt.
     */
    public void writeUInt(long i)
    {
        byte[] data = new byte[4];
        data[0] = (byte) ((i >> 24) & 0xFFL);
        data[1] = (byte) ((i >> 16) & 0xFFL);
        data[2] = (byte) ((i >> 8) & 0xFFL);
        data[3] = (byte) (i & 0xFFL);
        writeBytesCorrectOrder(data);
    }

    public void writeFloat(float f)
    {
        int i = Float.floatToIntBits(f);
        writeInt(i);
    }

    /**
     * Stores one byte per char, keeping only its low 8 bits, then a zero terminator, length plus
     * one bytes in all, which readString consumes in full.
     */
    public void writeString(String string)
    {
        byte[] data = new byte[string.length() + 1];
        for (int i = 0; i < string.length(); i++)
            data[i] = (byte) string.charAt(i);
        data[string.length()] = 0;
        writeBytes(data);
    }

    /**
     * Pads with zeros up to size with no terminator reserved, so a string exactly size chars long
     * gets no zero byte. A string longer than size throws ArrayIndexOutOfBoundsException before
     * anything is written.
     */
    public void writeString(String string, int size)
    {
        byte[] data = new byte[size];
        for (int i = 0; i < string.length(); i++)
            data[i] = (byte) string.charAt(i);
        writeBytes(data);
    }

    /**
     * Reversed, the characters are stored last first and the padding follows, as
     * readString(size, true) reads them: "abc" with size 4 is stored as c, b, a, 0. Otherwise the
     * bytes are written as they are.
     */
    public void writeString(String string, int size, boolean reversed)
    {
        byte[] data = new byte[size];
        for (int i = 0; i < string.length(); i++)
            data[i] = (byte) string.charAt(reversed ? string.length() - 1 - i : i);
        writeBytes(data);
    }

    /**
     * Two bytes a character, high byte first, then a two-byte zero terminator.
     */
    public void writeUnicodeString(String string)
    {
        writeUnicodeString(string, (string.length() + 1) * 2, false);
    }

    public void writeUnicodeString(String string, int size)
    {
        writeUnicodeString(string, size, false);
    }

    /**
     * Two bytes a character, high byte first, zero-padded to size; reversed, the characters are
     * stored last first, as in writeString.
     */
    public void writeUnicodeString(String string, int size, boolean reversed)
    {
        // size must be at least twice the string length, or the loop throws before any byte
        // reaches the buffer.
        byte[] data = new byte[size];
        for (int i = 0; i < string.length(); i++)
        {
            short s = (short) string.charAt(reversed ? string.length() - 1 - i : i);
            data[i * 2] = (byte) ((s >> 8) & 0xFF);
            data[i * 2 + 1] = (byte) (s & 0xFF);
        }
        writeBytes(data);
    }

    /**
     * Packs bits 0 to 7 of the set, least significant first, the inverse of readBitmask8: bits 0
     * and 3 give 0x09. The 16- and 32-bit forms go through writeShort and writeInt and so take the
     * buffer's byte order.
     */
    public void writeBitmask8(BitSet bitSet)
    {
        byte b = 0;
        for (int i = 0; i < 8; i++)
            if (bitSet.get(i))
                b |= 0x01 << i;
        writeByte(b);
    }

    public void writeBitmask16(BitSet bitSet)
    {
        short s = 0;
        // For bit 15 the compound assignment narrows 0x8000 to the short -32768, whose bit pattern
        // is still the one wanted.
        for (int i = 0; i < 16; i++)
            if (bitSet.get(i))
                s |= 0x01 << i;
        writeShort(s);
    }

    public void writeBitmask32(BitSet bitSet)
    {
        int b = 0;
        for (int i = 0; i < 32; i++)
            if (bitSet.get(i))
                b |= 0x01 << i;
        writeInt(b);
    }

    /**
     * Copies the bytes in the given order at the cursor; an array running past the end throws
     * partway, after the bytes that fit are already written.
     */
    public void writeBytes(byte[] data)
    {
        for (int i = 0; i < data.length; i++)
        {
            buffer[pos] = data[i];
            pos++;
        }
    }

    /**
     * Converts from big-endian into current order; when the two orders match, the array is written
     * as given.
     */
    public void writeBytesCorrectOrder(byte[] data)
    {
        writeBytes(correctByteOrder(data, to, current));
    }

    public byte readByte(int offset)
    {
        this.pos = offset;
        return readByte();
    }

    public short readUByte(int offset)
    {
        this.pos = offset;
        return readUByte();
    }

    public short readShort(int offset)
    {
        this.pos = offset;
        return readShort();
    }

    public int readUShort(int offset)
    {
        this.pos = offset;
        return readUShort();
    }

    public int readInt(int offset)
    {
        this.pos = offset;
        return readInt();
    }

    public long readUInt(int offset)
    {
        this.pos = offset;
        return readUInt();
    }

    public long readLong(int offset)
    {
        this.pos = offset;
        return readLong();
    }

    public float readFloat(int offset)
    {
        int i = readInt(offset);
        return Float.intBitsToFloat(i);
    }

    public String readString(int offset)
    {
        this.pos = offset;
        return readString();
    }

    public String readString(int offset, int length, boolean reversed)
    {
        this.pos = offset;
        return readString(length, reversed);
    }

    public BitSet readBitmask8(int offset)
    {
        this.pos = offset;
        BitSet bitset = new BitSet(8);
        byte b = readByte();
        for (int i = 0; i < 8; i++)
        {
            boolean bit = ((b >>> i) & 1) == 1;
            bitset.set(i, bit);
        }
        return bitset;
    }

    public BitSet readBitmask16(int offset)
    {
        this.pos = offset;
        return readBitmask16();
    }

    public BitSet readBitmask32(int offset)
    {
        this.pos = offset;
        return readBitmask32();
    }

    public void writeByte(int offset, byte b)
    {
        this.pos = offset;
        writeByte(b);
    }

    public void writeUByte(int offset, short b)
    {
        this.pos = offset;
        writeUByte(b);
    }

    public void writeShort(int offset, short s)
    {
        this.pos = offset;
        writeShort(s);
    }

    public void writeUShort(int offset, int s)
    {
        this.pos = offset;
        writeUShort(s);
    }

    public void writeInt(int offset, int i)
    {
        this.pos = offset;
        writeInt(i);
    }

    public void writeUInt(int offset, long i)
    {
        this.pos = offset;
        writeUInt(i);
    }

    public void writeFloat(int offset, float f)
    {
        this.pos = offset;
        writeFloat(f);
    }

    public void writeString(int offset, String string)
    {
        this.pos = offset;
        writeString(string);
    }

    public void writeString(int offset, String string, int size)
    {
        this.pos = offset;
        writeString(string, size);
    }

    public void writeString(int offset, String string, int size, boolean reversed)
    {
        this.pos = offset;
        writeString(string, size, reversed);
    }

    public void writeUnicodeString(int offset, String string)
    {
        this.pos = offset;
        writeUnicodeString(string);
    }

    public void writeUnicodeString(int offset, String string, int size)
    {
        this.pos = offset;
        writeUnicodeString(string, size);
    }

    public void writeUnicodeString(int offset, String string, int size, boolean reversed)
    {
        this.pos = offset;
        writeUnicodeString(string, size, reversed);
    }

    public void writeBitmask8(int offset, BitSet bitSet)
    {
        this.pos = offset;
        writeBitmask8(bitSet);
    }

    public void writeBitmask16(int offset, BitSet bitSet)
    {
        this.pos = offset;
        writeBitmask16(bitSet);
    }

    public void writeBitmask32(int offset, BitSet bitSet)
    {
        this.pos = offset;
        writeBitmask32(bitSet);
    }

    public byte[] readBytes(int offset, int amount)
    {
        this.pos = offset;
        return readBytes(amount);
    }

    public void writeBytes(int offset, byte[] data)
    {
        this.pos = offset;
        writeBytes(data);
    }

    public byte[] readBytesCorrectOrder(int offset, int amount)
    {
        this.pos = offset;
        return readBytesCorrectOrder(amount);
    }

    /**
     * Returns the same array when the orders match and a reversed copy otherwise. Reversal is its
     * own inverse, which lets one method serve both reads and writes: 01 02 03 04 becomes 04 03 02
     * 01.
     */
    public static byte[] correctByteOrder(byte[] data, ByteOrder fromOrder, ByteOrder toOrder)
    {
        if (fromOrder.equals(toOrder))
            return data;
        byte[] newData = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            newData[(data.length - i) - 1] = data[i];
        return newData;
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    public int getSize()
    {
        return buffer.length;
    }

    /**
     * Replaces the backing array without moving the cursor, so the next access continues at the
     * old position within the new array.
     */
    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }
}
