/*
 * Reads and writes little-endian numbers, bitmasks and strings in a RandomAccessFile, either
 * directly at a file offset or through an in-memory copy of one file region. buffer(offset, size)
 * loads that region, records where it started in the file and resets a cursor. The readBuffed and
 * writeBuffed methods then index the array, and most of them set the cursor to their offset and
 * leave it just past the bytes they touched. No method here writes the array back to the file on
 * its own, and writeByte is the one file writer that also updates a loaded buffer. shift grows or
 * shrinks the file at an offset by moving its tail, and most I/O failures are rethrown as plain
 * Exception carrying the cause's text.
 */
package io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.BitSet;

public class ReadWriter {

	/**
	 * File offset that buffer[0] was read from; writeByte maps file offsets to buffer indices with
	 * it, e.g. start 1000 and file offset 1004 give index 4.
	 */
	public long bufferStartLocationInMap;
	/**
	 * Null until buffer(...) or setBuffer runs, and the buffered methods index it without a null
	 * check.
	 */
	public byte[] buffer;
	/**
	 * Cursor into buffer: buffer() resets it to 0, the offset-taking buffered readers and writers
	 * set it to their offset and move it past their bytes, and the no-offset overloads start from
	 * it.
	 */
	private int bufferLocation;
	public RandomAccessFile readWriter;

	public ReadWriter(RandomAccessFile rw) {

		this.readWriter = rw;
	}

	public RandomAccessFile getReadWriter() {
		return readWriter;
	}

	public void setReadWriter(RandomAccessFile readWriter) {
		this.readWriter = readWriter;
	}

	public void closeReadWriter() throws Exception {
		try {
			readWriter.close();
		} catch (IOException ex) {
			throw new Exception("Was Unable to Close Reading & Writting Stream" + "\n" + ex.toString() + "\n");
		}
	}

	/**
	 * The offset readers and writers call this first, while writeShort(short), writeInt(int),
	 * writeUInt(long) and writeString(String, int, boolean) write wherever the file pointer was
	 * left.
	 */
	public void setLocation(long offset) throws Exception {
		try {
			readWriter.seek(offset);
		} catch (IOException ex) {
			throw new Exception("Was Unable seek to " + offset + "\n" + ex.toString() + "\n");
		}
	}

	/**
	 * A positive size inserts size zero bytes at offset, a negative one removes -size bytes ending
	 * at offset, and zero changes nothing.
	 */
	public void shift(long offset, long size) throws Exception {

		if (size > 0) {
			positiveShift(offset, size);
		} else if (size < 0) {
			negativeShift(offset, size);
		}

	}

	/**
	 * Removes the size bytes just before offset by copying the tail down over them and truncating.
	 * Example: length 10, offset 6, size -2 copies bytes 6..9 to 4..7 and cuts the file to 8, so
	 * old bytes 4 and 5 are gone. Expects the negative size that shift passes.
	 */
	public void negativeShift(long offset, long size) throws Exception {

		// From here size is the positive count of bytes to drop.
		size = size * -1;

		Runtime runTime = Runtime.getRuntime();
		long freeMemory = runTime.freeMemory() - 1000000;
		long oldLength = readWriter.length();
		int shiftSize = (int) (oldLength - offset);

		boolean shortWay = shiftSize < freeMemory;
		shortWay = true;

		if (shortWay) {
			System.out.println("starting negative short shift");
			byte[] data = new byte[shiftSize];

			// The whole tail is read before any write, so the overlapping write cannot clobber
			// bytes not yet read.
			readWriter.seek(offset);
			readWriter.read(data, 0, shiftSize);

			readWriter.seek(offset - size);
			readWriter.write(data, 0, shiftSize);
			System.out.println("finished negative shift");
		}

		// After the copy, the last size bytes are stale duplicates, and cutting the length drops
		// them.
		readWriter.setLength(oldLength - size);
	}

	/**
	 * Inserts size bytes at offset: the file is lengthened, the tail from offset moves to offset +
	 * size, and the gap is zeroed. Example: length 10, offset 4, size 3 gives length 13, with old
	 * bytes 4..9 at 7..12 and bytes 4..6 zero.
	 */
	public void positiveShift(long offset, long size) throws Exception {
		Runtime runTime = Runtime.getRuntime();
		long freeMemory = runTime.freeMemory() - 1000000;
		long oldLength = readWriter.length();

		int shiftSize = (int) (oldLength - offset);

		readWriter.setLength(oldLength + size);
		long newLength = oldLength + size;

		boolean shortway = shiftSize < freeMemory;
		shortway = true;

		if (!shortway) {
			System.out.println("starting long shift");

			int defaultChunkSize = (int) freeMemory;
			int chunkSize;
			long getOffset = oldLength;
			long writeOffset = newLength;

			for (int sizeLeft = shiftSize; sizeLeft == 0; sizeLeft -= chunkSize) {

				if (sizeLeft > defaultChunkSize) {
					chunkSize = defaultChunkSize;
				} else {
					chunkSize = sizeLeft;
				}

				byte[] temp = new byte[chunkSize];
				getOffset -= chunkSize;
				writeOffset -= chunkSize;

				readWriter.seek(getOffset);
				readWriter.read(temp, 0, chunkSize);

				readWriter.seek(writeOffset);
				readWriter.write(temp, 0, chunkSize);

			}

			System.out.println("finished long shift");
		} else {
			System.out.println("starting positive short shift");
			byte[] temp = new byte[shiftSize];

			// The tail is held whole before writing because the target range overlaps the source
			// whenever size is smaller than the tail.
			readWriter.seek(offset);
			readWriter.read(temp, 0, shiftSize);

			readWriter.seek(offset + size);
			readWriter.write(temp, 0, shiftSize);

			temp = null;
			// A new array is all zeros, so this writes size zero bytes into the gap at offset.
			temp = new byte[(int) size];

			readWriter.seek(offset);
			readWriter.write(temp, 0, temp.length);
			System.out.println("finished positive short shift");
		}

	}

	/**
	 * If the file ends early, RandomAccessFile.read fills fewer bytes and the rest of the array
	 * stays zero.
	 */
	public byte[] getRawBytes(long offset, int size) throws Exception {
		setLocation(offset);
		byte[] temp = new byte[size];

		try {
			readWriter.read(temp, 0, size);
		} catch (IOException ex) {
			throw new Exception("Was Unable to Read Bytes" + "\n" + ex.toString() + "\n");

		}

		return temp;
	}

	/**
	 * Writes all of in at offset, extending the file if needed; a loaded buffer is not updated.
	 */
	public void writeRawBytes(long offset, byte[] in) throws Exception {
		setLocation(offset);

		try {
			readWriter.write(in, 0, in.length);
		} catch (IOException ex) {
			throw new Exception("Was Unable to Write Bytes" + "\n" + ex.toString() + "\n");

		}

	}

	/**
	 * Replaces any previous array and sends the cursor back to 0; bytes past end of file stay zero
	 * in the new array.
	 */
	public void buffer(long offset, int size) throws IOException {
		buffer = null;
		readWriter.seek(offset);
		buffer = new byte[size];
		readWriter.read(buffer, 0, size);
		bufferStartLocationInMap = offset;
		bufferLocation = 0;
	}

	/**
	 * Copies only when offset + size is within buffer.length; otherwise `data` is left as it was.
	 * The cursor is not moved.
	 */
	public void readBuffedBytes(int offset, byte[] data, int size) {

		if (offset + size <= buffer.length) {

		} else {

			return;
		}

		for (int i = 0; i < size; i++) {
			data[i] = buffer[offset + i];
		}

	}

	/**
	 * Same bounds rule as readBuffedBytes, but returns a new array or null when offset + size
	 * passes the end; the cursor does not move.
	 */
	public byte[] getBuffedBytes(int offset, int size) {

		if (offset + size <= buffer.length) {

		} else {

			return null;
		}

		byte[] temp = new byte[size];

		for (int i = 0; i < size; i++) {
			temp[i] = buffer[offset + i];
		}

		return temp;
	}

	/**
	 * No bounds check here; later cursor-based reads throw ArrayIndexOutOfBoundsException if the
	 * cursor has passed the end.
	 */
	public void bufferSkip(int size) {
		bufferLocation += size;
	}

	public int getBufferSize() {
		return buffer.length;
	}

	/**
	 * Accepts any offset up to buffer.length, the position just past the end; larger offsets
	 * return false and leave the cursor where it was.
	 */
	public boolean setBufferLocation(int offset) {
		boolean result;

		if (getBufferSize() >= offset) {

			bufferLocation = offset;

			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public int getBufferLocation() {
		return bufferLocation;
	}

	/**
	 * bufferStartLocationInMap and the cursor are left as they were.
	 */
	public void setBuffer(byte[] newBuffer) {
		buffer = newBuffer;
	}

	/**
	 * The cursor ends at offset + in.length.
	 */
	public void writeBytesToBuffer(int offset, byte[] in) {
		int sizeOfInBytes = in.length;
		setBufferLocation(offset);

		for (int i = 0; i < sizeOfInBytes; ++i) {
			buffer[getBufferLocation()] = in[i];
			setBufferLocation(getBufferLocation() + 1);
		}
	}

	/**
	 * Bit 0 is the low bit of buffer[offset], e.g. bytes 0x04 0 0 0 make bit 2 true; the cursor
	 * moves to offset + 4.
	 */
	public boolean readBuffedBitmask32bit(int offset, int bit) {
		int temp = this.readBuffedInt(offset);

		if (((temp >> bit) & 1) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Maps the four bytes at offset to BitSet indices 32 down to 1: bit k of buffer[offset] goes
	 * to index 32 - k and bit k of buffer[offset + 3] to index 8 - k, so index 0 is never set.
	 * writeBuffedBitmask32 uses the same mapping, so a read-modify-write keeps the other bits. The
	 * cursor does not move.
	 */
	public BitSet readBuffedBitmask32(int offset) {

		byte[] bytes = new byte[4];
		bytes[0] = buffer[offset + 3];
		bytes[1] = buffer[offset + 2];
		bytes[2] = buffer[offset + 1];
		bytes[3] = buffer[offset];
		BitSet bits = new BitSet();
		int j = bytes.length * 8;

		for (int i = 0; i < bytes.length * 8; ++i) {
			// The byte is promoted to int, so bit 7 still gives 128 here, which is greater than 0.
			if ((bytes[bytes.length - i / 8 - 1] & (1 << (i % 8))) > 0) {
				bits.set(j);
			}
			--j;
		}
		return bits;
	}

	/**
	 * Reads from the cursor up to a zero byte, casting each byte to char; the cast sign-extends,
	 * so bytes 0x80..0xFF become chars 0xFF80..0xFFFF. The cursor ends just past the zero, and if
	 * no zero comes before the end, ArrayIndexOutOfBoundsException is thrown.
	 */
	public String getBuffedString() {
		StringBuilder buf = new StringBuilder();

		char ch = ((char) buffer[bufferLocation++]);
		while (ch != 0) {
			buf.append(ch);
			ch = ((char) buffer[bufferLocation++]);
		}

		return buf.toString();
	}

	public String readBuffedUnicode(int offset, int size, boolean normal) {

		byte[] data = new byte[size];

		// Dump Text in to Array(byte)
		this.readBuffedBytes(offset, data, size);

		// Move Array into a ByteBuffer
		ByteBuffer temp = ByteBuffer.wrap(data);

		String out = "";

		for (int i = 0; i < (size / 2); ++i) {
			out += temp.getChar();
		}

		return out;

	}

	public String readBuffedString(int length, boolean normal) {
		return readBuffedString(bufferLocation, length, normal);
	}

	/**
	 * Stops at the first zero byte but still advances the cursor by the full length, e.g. length 8
	 * over "abc\0...." returns "abc" with the cursor at offset + 8. When normal is false the text
	 * is reversed, so stored "DCBA" reads back as "ABCD".
	 */
	public String readBuffedString(int offset, int length, boolean normal) {

		StringBuilder buf = new StringBuilder();

		setBufferLocation(offset);

		for (int i = 0; i < length; i++) {
			byte b = buffer[getBufferLocation() + i];

			if (b == 0) {
				break;
			}

			buf.append((char) b);
		}

		setBufferLocation(getBufferLocation() + length);
		String string = buf.toString();

		if (!normal) {
			StringBuilder temp = new StringBuilder(length);
			for (int i = string.length() - 1; i >= 0; --i) {
				temp.append(string.charAt(i));
			}

			string = temp.toString();

			return string;
		} else {
			return string;
		}
	}

	public byte readBuffedByte(int offset) {
		byte value;

		setBufferLocation(offset);

		// The shift and mask give back the same signed byte.
		value = (byte) ((buffer[getBufferLocation()] << 0) & 0xff);

		setBufferLocation(getBufferLocation() + 1);

		return value;
	}

	public byte readBuffedByte() {
		byte value;

		value = (byte) ((buffer[getBufferLocation()] << 0) & 0xff);

		setBufferLocation(getBufferLocation() + 1);

		return value;
	}

	/**
	 * The mask gives 0..255, so byte 0xFF reads as 255.
	 */
	public short readBuffedUByte(int offset) {
		short value;

		setBufferLocation(offset);

		value = (short) ((buffer[getBufferLocation()] << 0) & 0xff);

		setBufferLocation(getBufferLocation() + 1);

		return value;
	}

	/**
	 * Little-endian, so 34 12 gives 0x1234 and FF FF gives -1; the cursor moves to offset + 2.
	 */
	public short readBuffedShort(int offset) {
		int value;

		setBufferLocation(offset);

		byte ch1 = buffer[getBufferLocation() + 1];
		byte ch2 = buffer[getBufferLocation()];

		value = ((ch1 << 8) & 0xFF00) | ((ch2 << 0) & 0xFF);

		setBufferLocation(getBufferLocation() + 2);

		return (short) value;
	}

	/**
	 * Unsigned form of readBuffedShort, so FF FF gives 65535.
	 */
	public int readBuffedUShort(int offset) {
		setBufferLocation(offset);
		byte ch1 = buffer[getBufferLocation() + 1];
		byte ch2 = buffer[getBufferLocation()];
		setBufferLocation(getBufferLocation() + 2);
		return ((ch1 << 8) & 0xFF00) | ((ch2 << 0) & 0xFF);
	}

	public long readBuffedUInt() {
		return readBuffedUInt(bufferLocation);
	}

	public int readBuffedInt() {
		return readBuffedInt(bufferLocation);
	}

	/**
	 * Little-endian, so 78 56 34 12 gives 0x12345678; the cursor moves to offset + 4.
	 */
	public int readBuffedInt(int offset) {

		setBufferLocation(offset);
		int result = ((buffer[getBufferLocation() + 3] << 24) & 0xFF000000)
				| ((buffer[getBufferLocation() + 2] << 16) & 0xFF0000) | ((buffer[getBufferLocation() + 1] << 8) & 0xFF00)
				| (buffer[getBufferLocation()] & 0xFF);
		setBufferLocation(getBufferLocation() + 4);

		return result;

	}

	/**
	 * The final long mask keeps the result in 0..4294967295, so FF FF FF FF gives 4294967295
	 * rather than -1.
	 */
	public long readBuffedUInt(int offset) {
		setBufferLocation(offset);
		long result = (((buffer[getBufferLocation() + 3] << 24) & 0xFF000000) | ((buffer[getBufferLocation() + 2] << 16) & 0xFF0000)
				| ((buffer[getBufferLocation() + 1] << 8) & 0xFF00) | (buffer[getBufferLocation()] & 0xFF)) & 0xFFFFFFFFL;

		setBufferLocation(getBufferLocation() + 4);
		return result;
	}

	/**
	 * The top four bytes are widened to long before shifting because an int shift distance of 32
	 * or more is taken mod 32.
	 */
	public long readBuffedLong(int offset) {
		setBufferLocation(offset);
		long result = (((long) buffer[getBufferLocation() + 7] << 56) & 0xFF00000000000000L) | (((long) buffer[getBufferLocation() + 6] << 48) & 0xFF000000000000L)
				| (((long) buffer[getBufferLocation() + 5] << 40) & 0xFF0000000000L) | (((long) buffer[getBufferLocation() + 4] << 32) & 0xFF00000000L)
				| ((buffer[getBufferLocation() + 3] << 24) & 0xFF000000L) | ((buffer[getBufferLocation() + 2] << 16) & 0xFF0000L)
				| ((buffer[getBufferLocation() + 1] << 8) & 0xFF00L) | (buffer[getBufferLocation()] & 0xFFL);
		setBufferLocation(getBufferLocation() + 8);
		return result;
	}

	/**
	 * The bytes are assembled little-endian and then reinterpreted, so 00 00 80 3F gives 1.0f.
	 */
	public float readBuffedFloat(int offset) {
		setBufferLocation(offset);
		long result = (((buffer[getBufferLocation() + 3] << 24) & 0xFF000000) | ((buffer[getBufferLocation() + 2] << 16) & 0xFF0000)
				| ((buffer[getBufferLocation() + 1] << 8) & 0xFF00) | (buffer[getBufferLocation()] & 0xFF)) & 0xFFFFFFFF;

		float floatvalue = Float.intBitsToFloat((int) result);

		setBufferLocation(getBufferLocation() + 4);

		return floatvalue;
	}

	/**
	 * The byte assembly matches readBuffedLong, and the cursor moves to offset + 8.
	 */
	public double readBuffedDouble(int offset) {
		setBufferLocation(offset);
		long result = (((long) buffer[getBufferLocation() + 7] << 56) & 0xFF00000000000000L) | (((long) buffer[getBufferLocation() + 6] << 48) & 0xFF000000000000L)
				| (((long) buffer[getBufferLocation() + 5] << 40) & 0xFF0000000000L) | (((long) buffer[getBufferLocation() + 4] << 32) & 0xFF00000000L)
				| ((buffer[getBufferLocation() + 3] << 24) & 0xFF000000L) | ((buffer[getBufferLocation() + 2] << 16) & 0xFF0000L)
				| ((buffer[getBufferLocation() + 1] << 8) & 0xFF00L) | (buffer[getBufferLocation()] & 0xFFL);

		setBufferLocation(getBufferLocation() + 8);

		double doubleValue = Double.longBitsToDouble(result);

		return doubleValue;
	}

	/**
	 * bit is an index in readBuffedBitmask32's 32-down-to-1 mapping, and the cursor ends at offset
	 * + 4.
	 */
	public void writeBuffedBitmask32Bit(int offset, int bit, boolean value) {

		BitSet bits = readBuffedBitmask32(offset);
		bits.set(bit, value);
		writeBuffedBitmask32(offset, bits);
	}

	/**
	 * Inverse of readBuffedBitmask32: index 32 - 8q - k becomes bit k of buffer[offset + q] for q
	 * 0..3. Indices outside 1..32 are ignored.
	 */
	void writeBuffedBitmask32(int offset, BitSet bits) {
		int sizeInBytes = 4;

		byte[] bytes = new byte[sizeInBytes];

		int j = bytes.length * 8;
		for (int i = 0; i < bytes.length * 8; ++i) {
			if (bits.get(j)) {
				bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8); // careful with BE/LE
			}
			--j;
		}

		byte[] reversed = new byte[4];
		reversed[3] = bytes[0];
		reversed[2] = bytes[1];
		reversed[1] = bytes[2];
		reversed[0] = bytes[3];

		setBufferLocation(offset);

		for (int i = 0; i < 4; ++i) {
			buffer[getBufferLocation() + i] = reversed[i];
		}

		setBufferLocation(getBufferLocation() + 4);
	}

	/**
	 * Each char keeps only its low 8 bits, and the text is zero-padded or cut to length. With
	 * normal false and length 4, "ABCD" is stored as "DCBA", which readBuffedString turns back.
	 * The cursor is set to offset but not advanced.
	 */
	public void writeBuffedString(int offset, String string, int length, boolean normal) {

		setBufferLocation(offset);

		byte[] temp = new byte[length];
		byte g;

		for (int i = 0; i < length; ++i) {
			if (i >= string.length()) {
				g = 0;
				temp[i] = g;
			} else {
				g = (byte) string.charAt(i);
				temp[i] = g;
			}
		}

		// reverse the four bytes
		if (!normal)
		{
			byte[] original = temp;
			temp = new byte[4];
			temp[0] = original[3];
			temp[1] = original[2];
			temp[2] = original[1];
			temp[3] = original[0];
		}

		for (int k = 0; k < length; ++k) {
			buffer[k + offset] = temp[k];
		}

	}

	public void writeBuffedByte(int offset, byte in) {
		setBufferLocation(offset);
		// The cursor moves to offset + 1.
		buffer[getBufferLocation()] = in;
		setBufferLocation(getBufferLocation() + 1);
	}

	public void writeBuffedUByte(int offset, short in) {
		setBufferLocation(offset);
		// Only the low 8 bits are kept, so 255 is stored as 0xFF.
		buffer[getBufferLocation()] = (byte) in;
		setBufferLocation(getBufferLocation() + 1);
	}

	public void writeBuffedShort(int offset, short in) {
		setBufferLocation(offset);

		// Low byte first, so 0x1234 is stored as 34 12.
		buffer[getBufferLocation() + 1] = (byte) (((in) >> 8) & 0xFF);
		buffer[getBufferLocation()] = (byte) (((in) >> 0) & 0xFF);

		setBufferLocation(getBufferLocation() + 2);
	}

	public void writeBuffedUShort(int offset, int in) {
		setBufferLocation(offset);

		// Only the low 16 bits of in are stored, so 65535 becomes FF FF.
		buffer[getBufferLocation() + 1] = (byte) (((in) >> 8) & 0xFF);
		buffer[getBufferLocation()] = (byte) (((in) >> 0) & 0xFF);

		setBufferLocation(getBufferLocation() + 2);
	}

	public void writeBuffedInt(int offset, int in) {

		setBufferLocation(offset);

		// Little-endian, so 0x12345678 is stored as 78 56 34 12, which readBuffedInt reads back.
		buffer[getBufferLocation() + 3] = (byte) (((in) >> 24) & 0xFF);
		buffer[getBufferLocation() + 2] = (byte) (((in) >> 16) & 0xFF);
		buffer[getBufferLocation() + 1] = (byte) (((in) >> 8) & 0xFF);
		buffer[getBufferLocation()] = (byte) (((in) >> 0) & 0xFF);

		setBufferLocation(getBufferLocation() + 4);
	}

	public void writeBuffedUInt(int offset, long in) {
		setBufferLocation(offset);

		// Only the low 32 bits are stored, so 4294967295 becomes FF FF FF FF.
		buffer[getBufferLocation() + 3] = (byte) (((in) >> 24) & 0xFF);
		buffer[getBufferLocation() + 2] = (byte) (((in) >> 16) & 0xFF);
		buffer[getBufferLocation() + 1] = (byte) (((in) >> 8) & 0xFF);
		buffer[getBufferLocation()] = (byte) (((in) >> 0) & 0xFF);

		setBufferLocation(getBufferLocation() + 4);
	}

	public void writeBuffedFloat(int offset, float in) {
		// 1.0f becomes the bits 0x3F800000 and is stored as 00 00 80 3F.
		int value = Float.floatToIntBits(in);
		writeBuffedInt(offset, value);
	}

	/**
	 * The cursor does not move, and only the array's own bounds limit the copy.
	 */
	public void writeBuffedByteArray(int offset, byte[] data) {
		for (int i = 0; i < data.length; ++i) {
			buffer[offset + i] = data[i];
		}
	}

	/**
	 * bit uses readBitmask32's mapping, where the low bit of the first byte is index 32.
	 */
	public boolean readBitmask32bit(long offset, int bit) throws Exception {
		boolean onoroff;

		BitSet bits = this.readBitmask32(offset);
		onoroff = bits.get(bit);

		return onoroff;
	}

	/**
	 * Same index mapping as readBuffedBitmask32, read from the file; bytes past end of file count
	 * as zero.
	 */
	public BitSet readBitmask32(long offset) throws Exception {
		int sizeInBytes = 4;
		byte[] bytes = new byte[sizeInBytes];
		byte[] temp = new byte[4];

		this.setLocation(offset);

		try {
			readWriter.read(temp, 0, 4);
		} catch (IOException ex) {
			throw new Exception("Could not Read Bitmask32" + "\n" + ex.toString() + "\n");
		}

		bytes[0] = temp[3];
		bytes[1] = temp[2];
		bytes[2] = temp[1];
		bytes[3] = temp[0];

		BitSet bits = new BitSet();
		int j = bytes.length * 8;

		for (int i = 0; i < bytes.length * 8; i++) {
			if ((bytes[bytes.length - i / 8 - 1] & (1 << (i % 8))) > 0) {
				bits.set(j);
			}
			--j;
		}
		return bits;
	}

	/**
	 * The one-byte readBytes are outside any catch, so an EOFException escapes unwrapped if the
	 * file ends before a zero byte.
	 */
	public String readString(long offset) throws Exception {
		StringBuilder buf = new StringBuilder();

		this.setLocation(offset);

		byte b = readWriter.readByte();

		while (b != 0) {
			buf.append((char) b);
			b = readWriter.readByte();
		}

		return buf.toString();
	}

	/**
	 * The whole length block is read, so the file pointer ends past it even when a zero byte ends
	 * the string early. When normal is false the text is reversed, as in readBuffedString.
	 */
	public String readString(long offset, int length, boolean normal) throws Exception {
		StringBuilder buf = new StringBuilder();
		byte b;

		this.setLocation(offset);

		byte[] tempData = new byte[length];
		try {
			readWriter.read(tempData, 0, length);
		} catch (IOException ex) {
			throw new Exception("Could not Read String" + "\n" + ex.toString() + "\n");
		}

		for (int i = 0; i < length; i++) {
			b = tempData[i];

			if (b == 0) {
				break;
			}

			buf.append((char) b);
		}

		String string = buf.toString();

		if (!normal) {
			StringBuilder temp = new StringBuilder(length);
			for (int k = string.length() - 1; k >= 0; --k) {
				temp.append(string.charAt(k));
			}

			string = temp.toString();

			return string;
		} else {
			return string;
		}
	}

	public byte readByte(long offset) throws Exception {

		setLocation(offset);

		byte value = 0;
		try {
			// RandomAccessFile.readByte throws EOFException at end of file, and it is rethrown
			// wrapped here.
			value = readWriter.readByte();
		} catch (IOException ex) {
			throw new Exception("Could not Read Byte" + "\n" + ex.toString() + "\n");
		}

		return value;
	}

	public short readUByte(long offset) throws Exception {

		setLocation(offset);

		short value = 0;
		try {
			byte[] temp = new byte[1];
			// At end of file, read returns -1 and temp stays 0, so 0 is returned.
			readWriter.read(temp, 0, 1);
			value = (short) ((temp[0] << 0) & 0xff);
		} catch (IOException ex) {
			throw new Exception("Could not Read Unsigned Byte" + "\n" + ex.toString() + "\n");
		}

		return value;
	}

	public short readShort(long offset) throws Exception {

		setLocation(offset);

		short value = 0;

		try {
			// RandomAccessFile.readShort is big-endian, so reversing the bytes gives the same
			// little-endian value as readBuffedShort.
			value = readWriter.readShort();
			value = Short.reverseBytes(value);
		} catch (IOException ex) {
			throw new Exception("Could not Read Short" + "\n" + ex.toString() + "\n");
		}

		return value;
	}

	public int readUShort(long offset) throws Exception {

		setLocation(offset);

		int result = 0;

		try {
			byte[] temp = new byte[2];
			readWriter.read(temp, 0, 2);
			// Little-endian and unsigned, so FF FF gives 65535; missing bytes count as zero.
			result = ((temp[1] << 8) & 0xff00) | (temp[0] & 0xff);

		} catch (IOException ex) {
			throw new Exception("Could not Read Unsigned Short" + "\n" + ex.toString() + "\n");
		}

		return result;
	}

	public int readInt(long offset) throws Exception {

		setLocation(offset);

		int result = 0;

		try {
			byte[] temp = new byte[4];
			readWriter.read(temp, 0, 4);
			// Little-endian; bytes past end of file count as zero.
			result = ((temp[3] << 24) & 0xFF000000) | ((temp[2] << 16) & 0xFF0000) | ((temp[1] << 8) & 0xFF00) | (temp[0] & 0xFF);
		} catch (IOException ex) {
			throw new Exception("Could not Read Int" + "\n" + ex.toString() + "\n");
		}

		return result;
	}

	public long readUInt(long offset) throws Exception {

		setLocation(offset);

		long result = 0;

		try {
			byte[] temp = new byte[4];
			readWriter.read(temp, 0, 4);
			// Each int term is widened to long under a long mask, so the result stays in
			// 0..4294967295.
			result = (((temp[3] << 24) & 0xFF000000L) | ((temp[2] << 16) & 0xFF0000L) | ((temp[1] << 8) & 0xFF00L) | (temp[0] & 0xFFL));
		} catch (IOException ex) {
			throw new Exception("Could not Read Unsigned Int" + "\n" + ex.toString() + "\n");
		}

		return result;
	}

	public float readFloat(long offset) throws Exception {

		setLocation(offset);

		float result = 0;
		int temp;

		try {
			temp = readWriter.readInt();
			// readInt is big-endian, and reversing makes this the same little-endian float as
			// readBuffedFloat.
			temp = Integer.reverseBytes(temp);
			result = Float.intBitsToFloat(temp);
		} catch (IOException ex) {
			throw new Exception("Could not Read Float" + "\n" + ex.toString() + "\n");
		}

		return result;
	}

	/**
	 * Read-modify-write on the little-endian int with plain bit positions, e.g. bit 3 on 0x01
	 * gives 0x09. Java uses only the low 5 bits of bit, so 32 acts as 0.
	 */
	public void writeBitmask32(long offset, int bit, boolean onOff) throws Exception {

		int value = readInt(offset);

		if (onOff) {
			value |= (1 << bit);
		} else {
			value &= ~(1 << bit);
		}

		this.writeInt(offset, value);
	}

	/**
	 * Writes string.length() + 1 bytes, each char's low 8 bits and then a zero, which
	 * readString(long) reads back.
	 */
	public void writeString(long offset, String string) throws Exception {

		readWriter.seek(offset);
		byte[] temp = new byte[string.length() + 1];

		for (int i = 0; i < string.length(); ++i) {
			byte g = (byte) string.charAt(i);
			temp[i] = g;
		}

		temp[string.length()] = 0;
		readWriter.write(temp, 0, string.length() + 1);
	}

	/**
	 * Fills size bytes with big-endian UTF-16: "AB" with size 6 gives 00 41 00 42 00 00. Chars
	 * past size / 2 are dropped, an odd size leaves the last byte zero, and readBuffedUnicode
	 * decodes the same layout.
	 */
	public void writeUnicodeString(long offset, String string, int size, boolean normal) throws Exception {

		ByteBuffer temp = ByteBuffer.allocate(size);

		for (int i = 0; i < (size / 2); ++i) {

			if (string.length() <= i) {

				temp.put((byte) 0);
				temp.put((byte) 0);

			} else {
				temp.putChar(string.charAt(i));
			}
		}

		byte[] data = temp.array();

		readWriter.seek(offset);

		readWriter.write(data, 0, data.length);
	}

	/**
	 * Writes at the current file pointer, zero-padded or cut to length. With normal false and
	 * length 4, "ABCD" is written as "DCBA".
	 */
	public void writeString(String string, int length, boolean normal) throws Exception {

		byte[] temp = new byte[length];
		byte g;

		for (int i = 0; i < length; ++i) {
			if (i >= string.length()) {
				g = 0;
				temp[i] = g;
			} else {
				g = (byte) string.charAt(i);
				temp[i] = g;
			}
		}

		if (!normal) {
			byte[] original = temp;
			temp = new byte[4];
			temp[0] = original[3];
			temp[1] = original[2];
			temp[2] = original[1];
			temp[3] = original[0];
		}

		try {
			readWriter.write(temp, 0, length);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new Exception("Could not Write String" + "\n" + ex.toString() + "\n");
		}
	}

	public void writeString(long offset, String string, int length, boolean normal) throws Exception {
		this.setLocation(offset);
		this.writeString(string, length, normal);
	}

	public void writeByte(long offset, byte value) throws Exception {

		try {
			byte[] indata = new byte[1];

			indata[0] = (byte) ((value >> 0) & 0xff);

			readWriter.seek(offset);
			readWriter.write(indata, 0, 1);

			// a buffer holding that byte is kept in step with the file
			if (buffer != null && offset >= bufferStartLocationInMap
					&& offset < bufferStartLocationInMap + buffer.length) {
				// The range check keeps this difference below buffer.length, so the int cast
				// cannot wrap.
				buffer[(int) (offset - bufferStartLocationInMap)] = indata[0];
			}

		} catch (IOException ex) {
			throw new Exception("Could not Write Byte" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	public void writeUByte(long offset, short value) throws Exception {

		try {
			byte[] indata = new byte[1];

			// Only the low 8 bits are written, and a loaded buffer is not updated.
			indata[0] = (byte) ((value >> 0) & 0xff);

			readWriter.seek(offset);
			readWriter.write(indata, 0, 1);
		} catch (IOException ex) {
			throw new Exception("Could not Write Unsigned Byte" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	public void writeShort(long offset, short value) throws Exception {

		readWriter.seek(offset);
		this.writeShort(value);
	}

	/**
	 * Writes at the current file pointer, low byte first, so 0x1234 goes out as 34 12.
	 */
	public void writeShort(short value) throws Exception {

		try {
			byte[] indata = new byte[2];

			indata[1] = (byte) ((value >> 8) & 0xff);
			indata[0] = (byte) ((value >> 0) & 0xff);

			readWriter.write(indata, 0, 2);

		} catch (IOException ex) {
			throw new Exception("Could not write Short\n" + ex.toString() + "\n");
		}

		return;
	}

	/**
	 * Only the low 16 bits are written, little-endian.
	 */
	public void writeUShort(long offset, int value) throws Exception {
		try {
			byte[] indata = new byte[2];
			indata[1] = (byte) ((value >> 8) & 0xff);
			indata[0] = (byte) ((value >> 0) & 0xff);
			readWriter.seek(offset);
			readWriter.write(indata, 0, 2);
		} catch (IOException ex) {
			throw new Exception("Could not Write Unsigned Short" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	public void writeInt(long offset, int value) throws Exception {

		readWriter.seek(offset);

		this.writeInt(value);
	}

	/**
	 * Writes at the current file pointer, little-endian, so 0x12345678 goes out as 78 56 34 12.
	 */
	public void writeInt(int value) throws Exception {
		try {
			int dataLocation = 0;
			byte[] indata = new byte[4];

			indata[dataLocation + 3] = (byte) ((value >> 24) & 0xff);
			indata[dataLocation + 2] = (byte) ((value >> 16) & 0xff);
			indata[dataLocation + 1] = (byte) ((value >> 8) & 0xff);
			indata[dataLocation] = (byte) ((value >> 0) & 0xff);

			readWriter.write(indata, 0, 4);
		} catch (IOException ex) {
			throw new Exception("Could not Write Int" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	public void writeUInt(long offset, long value) throws Exception {

		readWriter.seek(offset);

		this.writeUInt(value);
	}

	/**
	 * Only the low 32 bits of value are written, little-endian, at the current file pointer.
	 */
	public void writeUInt(long value) throws Exception {

		try {
			int dataLocation = 0;
			byte[] indata = new byte[4];

			indata[dataLocation + 3] = (byte) ((value >> 24) & 0xff);
			indata[dataLocation + 2] = (byte) ((value >> 16) & 0xff);
			indata[dataLocation + 1] = (byte) ((value >> 8) & 0xff);
			indata[dataLocation] = (byte) ((value >> 0) & 0xff);

			readWriter.write(indata, 0, 4);
		} catch (IOException ex) {
			throw new Exception("Could not Write Unsigned Int" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	/**
	 * A failure inside writeInt is wrapped again, so the message holds both texts.
	 */
	public void writeFloat(long offset, float value) throws Exception {

		int intvalue = Float.floatToIntBits(value);

		try {
			writeInt(offset, intvalue);
		} catch (Exception ex) {
			throw new Exception("Could not Write Float" + "\n" + ex.toString() + "\n");
		}

		return;
	}

	/**
	 * A loaded buffer is not updated.
	 */
	public void writeByteArray(long offset, byte[] data) throws Exception {

		readWriter.seek(offset);
		readWriter.write(data, 0, data.length);
	}

}
