/*
 * Extends RandomAccessFile with typed reads and writes of bytes, shorts, ints, longs, floats and
 * one-byte-per-char strings in a byte order the caller picks. Each multi-byte value is built
 * big-endian and passed through correctOrderByteArray, which reverses it for little-endian. Plain
 * get and put methods take an explicit file offset or continue from the fileOffset cursor, and go
 * through getBytes and writeBytes. The Buffed variants work only on the in-memory fileBuffer, with
 * their own offsetInBuffer cursor. getBytes either reads straight from the file or keeps a window
 * of the file loaded around each request. shift moves the tail of the file to insert or remove
 * bytes, and records each move so Offset objects can recompute positions taken before it.
 */
package com.obnetor.extendedIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class RandomAccessFileSP extends RandomAccessFile {
  
  /**
   * Values for bufferType: false makes getBytes use the sliding window, true makes it read
   * directly from the file.
   */
  public final static boolean RANDOMACCESSBUFFER = false;
  public final static boolean SETBUFFER = true;
  public final static ByteOrder READER_WRITER_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
  /**
   * Starts as direct reads; only the buffer-size constructor switches it to the sliding window.
   */
  boolean bufferType = true;
  /**
   * Bytes of the file starting at bufferOffset; read by getBytes in window mode and by every
   * Buffed method, and patched by writeBytes so it matches the file.
   */
  public byte[] fileBuffer;
  /**
   * Length of the loaded window, or -1 when none is loaded.
   */
  int bufferSize;
  /**
   * Window length asked for in the constructor; the real bufferSize can be smaller near either end
   * of the file.
   */
  int attemptBufferSize;
  ByteOrder byteOrder;
  /**
   * File position that fileBuffer[0] mirrors.
   */
  long bufferOffset;
  /**
   * Cursor for Buffed methods without an offset; each buffered read or write leaves it just past
   * the bytes it touched.
   */
  int offsetInBuffer;
  /**
   * Cursor for get and put methods without an offset; getBytes, writeBytes and seek leave it just
   * past the last position used.
   */
  long fileOffset;
  
  /**
   * Uses direct reads; fileBuffer starts empty, so Buffed methods need a call to buffer() first.
   */
  public RandomAccessFileSP(File path, String access) throws FileNotFoundException {
	super(path, access);
	bufferSize = -1;
	attemptBufferSize = -1;
	// Platform native order until setByteOrder is called.
	byteOrder = ByteOrder.nativeOrder();
	bufferOffset = 0;
	offsetInBuffer = 0;
	fileOffset = 0;
	fileBuffer = new byte[0];
	shifts = new ArrayList<RandomAccessFileSP.Shift>();
  }
  
  /**
   * Uses the sliding window of bufferSize bytes; fileBuffer stays null until the first getBytes
   * loads it.
   */
  public RandomAccessFileSP(File path, String access, int bufferSize) throws FileNotFoundException {
	super(path, access);
	this.bufferSize = -1;
	attemptBufferSize = -1;
	byteOrder = ByteOrder.nativeOrder();
	bufferOffset = 0;
	offsetInBuffer = 0;
	fileOffset = 0;
	bufferType = RANDOMACCESSBUFFER;
	attemptBufferSize = bufferSize;
	shifts = new ArrayList<RandomAccessFileSP.Shift>();
  }
  
  /**
   * Moves only the buffer cursor; the file pointer and fileOffset are left where they are.
   */
  public void bufferSeek(int location) {
	offsetInBuffer = location;
  }
  
  /**
   * Applies to every later multi-byte get and put, through correctOrderByteArray.
   */
  public void setByteOrder(ByteOrder order) {
	byteOrder = order;
  }
  
  /**
   * Keeps fileOffset equal to the file pointer so cursor-based get and put continue from the new
   * place.
   */
  @Override
  public void seek(long location) throws IOException {
	super.seek(location);
	fileOffset = location;
  }
  
  // OLD STYLE
  public byte getByte() throws IOException {
	// Reads at fileOffset, and getBytes moves fileOffset past the byte.
	byte[] data = getBytes(fileOffset, 1);
	return data[0];
  }
  
  public short getUByte() throws IOException {
	byte[] data = getBytes(fileOffset, 1);
	// The 0xFF mask gives 0 to 255, so byte -1 comes back as 255.
	return (short) (data[0] & 0xFF);
  }
  
  public short getShort() throws IOException {
	byte[] data = correctOrderByteArray(getBytes(fileOffset, 2));
	// The bytes are big-endian after correctOrderByteArray, so in little-endian order the file
	// bytes 34 12 come out as 0x1234.
	return (short) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
  }
  
  public int getUShort() throws IOException {
	byte[] data = correctOrderByteArray(getBytes(fileOffset, 2));
	return data[0] << 8 & 0xFF00 | data[1] & 0xFF;
  }
  
  public int getInt() throws IOException {
	byte[] data = correctOrderByteArray(getBytes(fileOffset, 4));
	return data[0] << 24 & 0xFF000000 | data[1] << 16 & 0xFF0000 | data[2] << 8 & 0xFF00 | data[3] & 0xFF;
  }
  
  public long getUInt() throws IOException {
	byte[] data = correctOrderByteArray(getBytes(fileOffset, 4));
	// The long masks keep the result unsigned, so bytes FF FF FF FF give 4294967295 rather than
	// -1.
	return data[0] << 24 & 0xFF000000L | data[1] << 16 & 0xFF0000L | data[2] << 8 & 0xFF00L | data[3] & 0xFFL;
  }
  
  public long getLong() throws IOException {
	byte[] data = correctOrderByteArray(getBytes(fileOffset, 8));
	// The upper four bytes are widened to long before shifting because an int shift distance is
	// taken modulo 32.
	return (long) data[0] << 56 & 0xFF00000000000000L | (long) data[1] << 48 & 0xFF000000000000L
		| (long) data[2] << 40 & 0xFF0000000000L | (long) data[3] << 32 & 0xFF00000000L
		| data[4] << 24 & 0xFF000000L | data[5] << 16 & 0xFF0000L | data[6] << 8 & 0xFF00L | data[7] & 0xFFL;
  }
  
  public float getFloat() throws IOException {
	// Reinterprets the four bytes as IEEE 754 bits, so the byte order applies to floats too.
	int i = getInt();
	return Float.intBitsToFloat(i);
  }
  
  public String getString() throws IOException {
	String str = "";
	byte[] data;
	// Reads one byte at a time up to a zero byte, which is consumed but not added; each byte
	// becomes one char with no charset decoding.
	do {
	  data = getBytes(fileOffset, 1);
	  if (!(data[0] == 0)) str += (char) data[0];
	} while (!(data[0] == 0));
	return str;
  }
  
  public String getString(int size, boolean reverse) throws IOException {
	String str = "";
	// Always consumes size bytes, so fileOffset ends past the whole field even when a zero ends
	// the string early.
	byte[] data = getBytes(fileOffset, size);
	for (int i = 0; i < size; i++) {
	  // Forward mode stops at the first zero; reverse mode prepends every byte, zeros included, so
	  // the bytes c b a read as abc.
	  if (!reverse) {
		if (data[i] == 0) return str;
		str += (char) data[i];
	  } else str = (char) data[i] + str;
	}
	return str;
  }
  
  public void putByte(byte data) throws IOException {
	writeBytes(fileOffset, new byte[] { data });
  }
  
  public void putUByte(short data) throws IOException {
	// Keeps only the low eight bits, so 255 is stored as byte -1.
	writeBytes(fileOffset, new byte[] { (byte) data });
  }
  
  public void putShort(short data) throws IOException {
	byte[] temp = new byte[2];
	// Built big-endian and then reordered, the mirror of getShort.
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBytes(fileOffset, correctOrderByteArray(temp));
  }
  
  public void putUShort(short data) throws IOException {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBytes(fileOffset, correctOrderByteArray(temp));
  }
  
  public void putInt(int data) throws IOException {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBytes(fileOffset, correctOrderByteArray(temp));
  }
  
  public void putUInt(long data) throws IOException {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBytes(fileOffset, correctOrderByteArray(temp));
  }
  
  public void putLong(long data) throws IOException {
	byte[] temp = new byte[8];
	temp[0] = (byte) (data >> 56 & 0xFF);
	temp[1] = (byte) (data >> 48 & 0xFF);
	temp[2] = (byte) (data >> 40 & 0xFF);
	temp[3] = (byte) (data >> 32 & 0xFF);
	temp[4] = (byte) (data >> 24 & 0xFF);
	temp[5] = (byte) (data >> 16 & 0xFF);
	temp[6] = (byte) (data >> 8 & 0xFF);
	temp[7] = (byte) (data & 0xFF);
	writeBytes(fileOffset, correctOrderByteArray(temp));
  }
  
  public void putFloat(float data) throws IOException {
	int i = Float.floatToIntBits(data);
	putInt(i);
  }
  
  public void putString(String data) throws IOException {
	// The extra byte stays zero and is the terminator getString reads up to; each char is cut to
	// its low eight bits.
	byte[] temp = new byte[data.length() + 1];
	for (int i = 0; i < data.length(); i++)
	  temp[i] = (byte) data.charAt(i);
	writeBytes(fileOffset, temp);
  }
  
  public void putString(String data, int size, boolean reverse) throws IOException {
	// Unused bytes stay zero as padding, and a string longer than size throws
	// ArrayIndexOutOfBoundsException. Reverse mode fills from the end, so abc in 5 bytes becomes 0
	// 0 c b a.
	byte[] temp = new byte[size];
	for (int i = 0; i < data.length(); i++)
	  if (!reverse) {
		temp[i] = (byte) data.charAt(i);
	  } else temp[temp.length - 1 - i] = (byte) data.charAt(i);
	writeBytes(fileOffset, temp);
  }
  
  // getTypeFromOffset(long offset)
  public byte getByte(long offset) throws IOException {
	// Offset variants read at the given position, then leave fileOffset just past the value, as
	// getBytes sets it.
	byte[] data = getBytes(offset, 1);
	return data[0];
  }
  
  public short getUByte(long offset) throws IOException {
	byte[] data = getBytes(offset, 1);
	return (short) (data[0] & 0xFF);
  }
  
  public short getShort(long offset) throws IOException {
	byte[] data = correctOrderByteArray(getBytes(offset, 2));
	return (short) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
  }
  
  public int getUShort(long offset) throws IOException {
	byte[] data = correctOrderByteArray(getBytes(offset, 2));
	return data[0] << 8 & 0xFF00 | data[1] & 0xFF;
  }
  
  public int getInt(long offset) throws IOException {
	byte[] data = correctOrderByteArray(getBytes(offset, 4));
	return data[0] << 24 & 0xFF000000 | data[1] << 16 & 0xFF0000 | data[2] << 8 & 0xFF00 | data[3] & 0xFF;
  }
  
  public long getUInt(long offset) throws IOException {
	byte[] data = correctOrderByteArray(getBytes(offset, 4));
	return data[0] << 24 & 0xFF000000L | data[1] << 16 & 0xFF0000L | data[2] << 8 & 0xFF00L | data[3] & 0xFFL;
  }
  
  public long getLong(long offset) throws IOException {
	byte[] data = correctOrderByteArray(getBytes(offset, 8));
	return (long) data[0] << 56 & 0xFF00000000000000L | (long) data[1] << 48 & 0xFF000000000000L
		| (long) data[2] << 40 & 0xFF0000000000L | (long) data[3] << 32 & 0xFF00000000L
		| data[4] << 24 & 0xFF000000L | data[5] << 16 & 0xFF0000L | data[6] << 8 & 0xFF00L | data[7] & 0xFFL;
  }
  
  public float getFloat(long offset) throws IOException {
	int i = getInt(offset);
	return Float.intBitsToFloat(i);
  }
  
  public String getString(long offset) throws IOException {
	String str = "";
	byte[] data = getBytes(offset, 1);
	while (!(data[0] == 0)) {
	  str += (char) data[0];
	  // After the first byte at offset, reading continues from fileOffset, which getBytes has just
	  // moved past the previous byte.
	  data = getBytes(fileOffset, 1);
	}
	return str;
  }
  
  public String getString(long offset, int size, boolean reverse) throws IOException {
	String str = "";
	byte[] data = getBytes(offset, size);
	for (int i = 0; i < size; i++) {
	  if (!reverse) {
		if (data[i] == 0) return str;
		str += (char) data[i];
	  } else str = (char) data[i] + str;
	}
	return str;
  }
  
  /**
   * writeBytes patches any loaded window and then writes to the file.
   */
  public void putByte(long offset, byte data) throws IOException {
	writeBytes(offset, new byte[] { data });
  }
  
  public void putUByte(long offset, short data) throws IOException {
	writeBytes(offset, new byte[] { (byte) data });
  }
  
  public void putShort(long offset, short data) throws IOException {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBytes(offset, correctOrderByteArray(temp));
  }
  
  /**
   * Takes an int so the full 0 to 65535 range can be passed; only the low 16 bits are written.
   */
  public void putUShort(long offset, int data) throws IOException {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putInt(long offset, int data) throws IOException {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putUInt(long offset, long data) throws IOException {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putLong(long offset, long data) throws IOException {
	byte[] temp = new byte[8];
	temp[0] = (byte) (data >> 56 & 0xFF);
	temp[1] = (byte) (data >> 48 & 0xFF);
	temp[2] = (byte) (data >> 40 & 0xFF);
	temp[3] = (byte) (data >> 32 & 0xFF);
	temp[4] = (byte) (data >> 24 & 0xFF);
	temp[5] = (byte) (data >> 16 & 0xFF);
	temp[6] = (byte) (data >> 8 & 0xFF);
	temp[7] = (byte) (data & 0xFF);
	writeBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putFloat(long offset, float data) throws IOException {
	int i = Float.floatToIntBits(data);
	putInt(offset, i);
  }
  
  public void putString(long offset, String data) throws IOException {
	byte[] temp = new byte[data.length() + 1];
	for (int i = 0; i < data.length(); i++)
	  temp[i] = (byte) data.charAt(i);
	writeBytes(offset, temp);
  }
  
  public void putString(long offset, String data, int size, boolean reverse) throws IOException {
	byte[] temp = new byte[size];
	for (int i = 0; i < data.length(); i++)
	  if (!reverse) {
		temp[i] = (byte) data.charAt(i);
	  } else temp[temp.length - 1 - i] = (byte) data.charAt(i);
	writeBytes(offset, temp);
  }
  
  // BUFFER GETS
  public void bufferSkip(int amount) {
	// Moves the buffer cursor only; a negative amount steps back.
	offsetInBuffer += amount;
  }
  
  public byte getBuffedByte() {
	// Indexes into fileBuffer, not the file, and never touches the disk.
	byte[] data = readBuffedBytes(offsetInBuffer, 1);
	return data[0];
  }
  
  public short getBuffedUByte() {
	byte[] data = readBuffedBytes(offsetInBuffer, 1);
	return (short) (data[0] & 0xFF);
  }
  
  public short getBuffedShort() {
	byte[] data = correctOrderByteArray(readBuffedBytes(offsetInBuffer, 2));
	return (short) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
  }
  
  public int getBuffedUShort() {
	byte[] data = correctOrderByteArray(readBuffedBytes(offsetInBuffer, 2));
	return data[0] << 8 & 0xFF00 | data[1] & 0xFF;
  }
  
  public int getBuffedInt() {
	byte[] data = correctOrderByteArray(readBuffedBytes(offsetInBuffer, 4));
	return data[0] << 24 & 0xFF000000 | data[1] << 16 & 0xFF0000 | data[2] << 8 & 0xFF00 | data[3] & 0xFF;
  }
  
  public long getBuffedUInt() {
	byte[] data = correctOrderByteArray(readBuffedBytes(offsetInBuffer, 4));
	return data[0] << 24 & 0xFF000000L | data[1] << 16 & 0xFF0000L | data[2] << 8 & 0xFF00L | data[3] & 0xFFL;
  }
  
  public long getBuffedLong() {
	byte[] data = correctOrderByteArray(readBuffedBytes(offsetInBuffer, 8));
	return (long) data[0] << 56 & 0xFF00000000000000L | (long) data[1] << 48 & 0xFF000000000000L
		| (long) data[2] << 40 & 0xFF0000000000L | (long) data[3] << 32 & 0xFF00000000L
		| data[4] << 24 & 0xFF000000L | data[5] << 16 & 0xFF0000L | data[6] << 8 & 0xFF00L | data[7] & 0xFFL;
  }
  
  public float getBuffedFloat() {
	int i = getBuffedInt();
	return Float.intBitsToFloat(i);
  }
  
  public String getBuffedString() {
	String str = "";
	byte[] data;
	do {
	  data = readBuffedBytes(offsetInBuffer, 1);
	  if (!(data[0] == 0)) str += (char) data[0];
	} while (!(data[0] == 0));
	return str;
  }
  
  public String getBuffedString(int size, boolean reverse) {
	String str = "";
	byte[] data = readBuffedBytes(offsetInBuffer, size);
	for (int i = 0; i < size; i++) {
	  if (!reverse) {
		if (data[i] == 0) return str;
		str += (char) data[i];
	  } else str = (char) data[i] + str;
	}
	return str;
  }
  
  public void putBuffedByte(byte data) {
	// Changes only fileBuffer; nothing here writes the file.
	writeBuffedBytes(offsetInBuffer, new byte[] { data });
  }
  
  public void putBuffedUByte(short data) {
	writeBuffedBytes(offsetInBuffer, new byte[] { (byte) data });
  }
  
  public void putBuffedShort(short data) {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBuffedBytes(offsetInBuffer, correctOrderByteArray(temp));
  }
  
  public void putBuffedUShort(short data) {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBuffedBytes(offsetInBuffer, correctOrderByteArray(temp));
  }
  
  public void putBuffedInt(int data) {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBuffedBytes(offsetInBuffer, correctOrderByteArray(temp));
  }
  
  public void putBuffedUInt(long data) {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBuffedBytes(offsetInBuffer, correctOrderByteArray(temp));
  }
  
  public void putBuffedLong(long data) {
	byte[] temp = new byte[8];
	temp[0] = (byte) (data >> 56 & 0xFF);
	temp[1] = (byte) (data >> 48 & 0xFF);
	temp[2] = (byte) (data >> 40 & 0xFF);
	temp[3] = (byte) (data >> 32 & 0xFF);
	temp[4] = (byte) (data >> 24 & 0xFF);
	temp[5] = (byte) (data >> 16 & 0xFF);
	temp[6] = (byte) (data >> 8 & 0xFF);
	temp[7] = (byte) (data & 0xFF);
	writeBuffedBytes(offsetInBuffer, correctOrderByteArray(temp));
  }
  
  public void putBuffedFloat(float data) {
	int i = Float.floatToIntBits(data);
	putBuffedInt(i);
  }
  
  public void putBuffedString(String data) {
	byte[] temp = new byte[data.length() + 1];
	for (int i = 0; i < data.length(); i++)
	  temp[i] = (byte) data.charAt(i);
	writeBuffedBytes(offsetInBuffer, temp);
  }
  
  public void putBuffedString(String data, int size, boolean reverse) {
	byte[] temp = new byte[size];
	for (int i = 0; i < data.length(); i++)
	  if (!reverse) {
		temp[i] = (byte) data.charAt(i);
	  } else temp[temp.length - 1 - i] = (byte) data.charAt(i);
	writeBuffedBytes(offsetInBuffer, temp);
  }
  
  // getTypeFromBufferOffset(int offset)
  public byte getBuffedByte(int offset) {
	// Sets offsetInBuffer just past the value, so a following cursor-based Buffed call continues
	// from there.
	byte[] data = readBuffedBytes(offset, 1);
	return data[0];
  }
  
  public short getBuffedUByte(int offset) {
	byte[] data = readBuffedBytes(offset, 1);
	return (short) (data[0] & 0xFF);
  }
  
  public short getBuffedShort(int offset) {
	byte[] data = correctOrderByteArray(readBuffedBytes(offset, 2));
	return (short) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
  }
  
  public int getBuffedUShort(int offset) {
	byte[] data = correctOrderByteArray(readBuffedBytes(offset, 2));
	return data[0] << 8 & 0xFF00 | data[1] & 0xFF;
  }
  
  public int getBuffedInt(int offset) {
	byte[] data = correctOrderByteArray(readBuffedBytes(offset, 4));
	return data[0] << 24 & 0xFF000000 | data[1] << 16 & 0xFF0000 | data[2] << 8 & 0xFF00 | data[3] & 0xFF;
  }
  
  public long getBuffedUInt(int offset) {
	byte[] data = correctOrderByteArray(readBuffedBytes(offset, 4));
	return data[0] << 24 & 0xFF000000L | data[1] << 16 & 0xFF0000L | data[2] << 8 & 0xFF00L | data[3] & 0xFFL;
  }
  
  public long getBuffedLong(int offset) {
	byte[] data = correctOrderByteArray(readBuffedBytes(offset, 8));
	return (long) data[0] << 56 & 0xFF00000000000000L | (long) data[1] << 48 & 0xFF000000000000L
		| (long) data[2] << 40 & 0xFF0000000000L | (long) data[3] << 32 & 0xFF00000000L
		| data[4] << 24 & 0xFF000000L | data[5] << 16 & 0xFF0000L | data[6] << 8 & 0xFF00L | data[7] & 0xFFL;
  }
  
  public float getBuffedFloat(int offset) throws IOException {
	int i = getBuffedInt(offset);
	return Float.intBitsToFloat(i);
  }
  
  public String getBuffedString(int offset) {
	String str = "";
	byte[] data = readBuffedBytes(offset, 1);
	while (!(data[0] == 0)) {
	  str += (char) data[0];
	  // readBuffedBytes moved offsetInBuffer past the previous byte, so this continues the string.
	  data = readBuffedBytes(offsetInBuffer, 1);
	}
	return str;
  }
  
  public String getBuffedString(int offset, int size, boolean reverse) {
	String str = "";
	byte[] data = readBuffedBytes(offset, size);
	for (int i = 0; i < size; i++) {
	  if (!reverse) {
		if (data[i] == 0) return str;
		str += (char) data[i];
	  } else str = (char) data[i] + str;
	}
	return str;
  }
  
  public void putBuffedByte(int offset, byte data) {
	writeBuffedBytes(offset, new byte[] { data });
  }
  
  public void putBuffedUByte(int offset, short data) {
	writeBuffedBytes(offset, new byte[] { (byte) data });
  }
  
  public void putBuffedShort(int offset, short data) {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBuffedBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putBuffedUShort(int offset, short data) {
	byte[] temp = new byte[2];
	temp[0] = (byte) (data >> 8 & 0xFF);
	temp[1] = (byte) (data & 0xFF);
	writeBuffedBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putBuffedInt(int offset, int data) {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBuffedBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putBuffedUInt(int offset, long data) {
	byte[] temp = new byte[4];
	temp[0] = (byte) (data >> 24 & 0xFF);
	temp[1] = (byte) (data >> 16 & 0xFF);
	temp[2] = (byte) (data >> 8 & 0xFF);
	temp[3] = (byte) (data & 0xFF);
	writeBuffedBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putBuffedLong(int offset, long data) {
	byte[] temp = new byte[8];
	temp[0] = (byte) (data >> 56 & 0xFF);
	temp[1] = (byte) (data >> 48 & 0xFF);
	temp[2] = (byte) (data >> 40 & 0xFF);
	temp[3] = (byte) (data >> 32 & 0xFF);
	temp[4] = (byte) (data >> 24 & 0xFF);
	temp[5] = (byte) (data >> 16 & 0xFF);
	temp[6] = (byte) (data >> 8 & 0xFF);
	temp[7] = (byte) (data & 0xFF);
	writeBuffedBytes(offset, correctOrderByteArray(temp));
  }
  
  public void putBuffedFloat(int offset, float data) {
	int i = Float.floatToIntBits(data);
	putBuffedInt(offset, i);
  }
  
  public void putBuffedString(int offset, String data) {
	byte[] temp = new byte[data.length() + 1];
	for (int i = 0; i < data.length(); i++)
	  temp[i] = (byte) data.charAt(i);
	writeBuffedBytes(offset, temp);
  }
  
  public void putBuffedString(int offset, String data, int size, boolean reverse) {
	byte[] temp = new byte[size];
	for (int i = 0; i < data.length(); i++)
	  if (!reverse) {
		temp[i] = (byte) data.charAt(i);
	  } else temp[temp.length - 1 - i] = (byte) data.charAt(i);
	writeBuffedBytes(offset, temp);
  }
  
  /**
   * Big-endian returns the same array; little-endian returns a reversed copy, for example 01 02 03
   * 04 becomes 04 03 02 01.
   */
  public byte[] correctOrderByteArray(byte[] old) {
	if (byteOrder.equals(ByteOrder.LITTLE_ENDIAN)) {
	  byte[] data = new byte[old.length];
	  int pos = 0;
	  for (int i = old.length - 1; i > -1; i--) {
		data[pos] = old[i];
		pos++;
	  }
	  return data;
	} else return old;
  }
  
  /**
   * Copies size bytes from a buffer index; an index past the end of fileBuffer throws
   * ArrayIndexOutOfBoundsException.
   */
  public byte[] readBuffedBytes(int offset, int size) {
	byte[] data = new byte[size];
	for (int i = 0; i < size; i++)
	  data[i] = fileBuffer[offset + i];
	// Moving the cursor here is what lets the cursor-based Buffed getters read values one after
	// another.
	offsetInBuffer = offset + size;
	return data;
  }
  
  /**
   * Overwrites in place; the buffer never grows, so writing past its end throws
   * ArrayIndexOutOfBoundsException.
   */
  public void writeBuffedBytes(int offset, byte[] data) {
	for (int i = 0; i < data.length; i++)
	  fileBuffer[offset + i] = data[i];
	offsetInBuffer = offset + data.length;
  }
  
  public byte[] getBytes(long offset, int size) throws IOException {
	// Window mode: the window is reloaded unless offset is above bufferOffset and offset plus size
	// fits inside the window.
	if (!bufferType) {
	  if (bufferOffset < offset && bufferSize + bufferOffset >= offset + size) {
		// in buffer
	  } else {
		// Centres the new window on the request. With attemptBufferSize 1000, offset 5000 and size
		// 4, side is 498 and the window covers 4502 to 5501.
		int side = (attemptBufferSize - size) / 2;
		long nbufferOffset = offset - side;
		int nbufferSize = attemptBufferSize;
		// Clamping keeps the window inside the file: near the start it begins at 0, and near the
		// end it shrinks, so a length of 5200 gives 698 bytes from 4502.
		if (nbufferOffset < 0) nbufferOffset = 0;
		if (nbufferOffset + nbufferSize > length()) nbufferSize = (int) (length() - nbufferOffset);
		buffer(nbufferOffset, nbufferSize);
	  }
	  // Set after buffer(), whose seek moved fileOffset to the window start.
	  fileOffset = offset + size;
	  // Converts the file position into an index in fileBuffer.
	  return readBuffedBytes((int) (offset - bufferOffset), size);
	} else {
	  // Direct mode: the overridden seek also updates fileOffset, then size bytes are requested
	  // from the file.
	  this.seek(offset);
	  byte[] newBuffer = new byte[size];
	  this.read(newBuffer, 0, size);
	  fileOffset = offset + size;
	  return newBuffer;
	}
  }
  
  public void writeBytes(long offset, byte[] data) throws IOException {
	// A loaded window is patched before the file write so later window reads see the new bytes.
	if (!(fileBuffer == null)) {
	  // in buffer
	  if (bufferOffset <= offset && bufferSize + bufferOffset >= offset) {
		// Index in fileBuffer where the write starts.
		int bufferPos = (int) (offset - bufferOffset);
		int roomLeft = (int) ((bufferSize + bufferOffset) - offset);
		int spaceAfter = (int) ((bufferSize + bufferOffset) - (offset + data.length));
		// The write runs past the window end, so only the first roomLeft bytes are copied in. For
		// example, with bufferOffset 100, bufferSize 50, offset 140 and 20 bytes, roomLeft is 10 and
		// spaceAfter is -10, so 10 bytes go to the buffer.
		if (spaceAfter <= -1) {
		  byte[] temp = new byte[roomLeft];
		  for (int i = 0; i < roomLeft; i++)
			temp[i] = data[i];
		  writeBuffedBytes(bufferPos, temp);
		} else {
		  writeBuffedBytes(bufferPos, data);
		}
	  } else if (bufferOffset > offset) {
		// A write that starts below the window and runs into it copies its overlap in.
		if (offset + data.length > bufferOffset) {
		  int skip = (int) (bufferOffset - offset);
		  System.arraycopy(data, skip, fileBuffer, 0, Math.min(data.length - skip, bufferSize));
		}
	  } else {
		// should read file, above pos
	  }
	}
	// The file is written every time, whether or not the window took a copy.
	super.seek(offset);
	super.write(data, 0, data.length);
	// A following cursor-based get or put continues just after these bytes.
	fileOffset = offset + data.length;
  }
  
  /**
   * Writes at the current file pointer and advances fileOffset by the same count, so the two stay
   * equal only if they were equal before.
   */
  public void writeBytes(byte[] data) throws IOException {
	super.write(data, 0, data.length);
	fileOffset += data.length;
  }
  
  /**
   * Loads bufferSize bytes from offset into a new array and resets the buffer cursor to 0; the
   * seek also moves fileOffset to offset.
   */
  public void buffer(long offset, int bufferSize) throws IOException {
	bufferOffset = offset;
	offsetInBuffer = 0;
	this.bufferSize = bufferSize;
	seek(offset);
	fileBuffer = new byte[bufferSize];
	super.read(fileBuffer, 0, bufferSize);
  }
  
  /**
   * With bufferSize at -1 the window test in getBytes fails, so window mode reloads on the next
   * read; with fileBuffer null, writeBytes skips patching and Buffed methods throw
   * NullPointerException.
   */
  public void killBuffer() {
	bufferOffset = -1;
	offsetInBuffer = 0;
	bufferSize = -1;
	fileBuffer = null;
  }
  
  /**
   * Every shift in call order; Offset objects read it to adjust their positions.
   */
  public ArrayList<Shift> shifts;
  
  /**
   * One call to shift: where it happened, how many bytes were added (negative when removed), and
   * when, in milliseconds.
   */
  public static class Shift {
	public long offset;
	public int size;
	public long timeStamp;

	public Shift(long offset, int size) {
	  this.timeStamp = System.currentTimeMillis();
	  this.offset = offset;
	  this.size = size;
	}
  }
  
  /**
   * Stamped with the current time, so only later shifts move it.
   */
  public Offset createOffset(long offset) {
	  return new Offset(offset);
  }
  /**
   * An earlier time lets shifts recorded after it but before now also apply.
   */
  public Offset createOffset(long offset, long time) {
	  Offset off = new Offset(offset);
	  off.dateStamp = time;
	  return off;
  }
  
  /**
   * Allows an offset to be tracked relative to shifts made to the file
   */
  public class Offset {
	  
	  /**
	   * Position as it was at dateStamp; never changed by shifts, which are applied only when
	   * asked for.
	   */
	  public long offset;
	  public long dateStamp;
	  
	  public Offset(long offset) {
		  dateStamp = System.currentTimeMillis();
		  this.offset = offset;
	  }
	  
	/**
	 * Applies each later shift in list order to a running value; a shift at or below that value
	 * moves it by the shift size. Offset 500 with a later shift of 100 at 400 gives 600, and a
	 * further shift of -50 at 550 then gives 550.
	 */
	public long getOffsetUpdated() {
	  long updated = offset;
	  for (int i = 0; i < shifts.size(); i++) {
		Shift shift = shifts.get(i);
		// The test is strict, so a shift in the same millisecond as creation is not counted.
		if (shift.timeStamp > dateStamp) { // checks if shift was since
											// created
		  if (updated >= shift.offset) updated += shift.size;
		}
	  }
	  return updated;
	}
  }
  
  /**
   * A positive size inserts size zero bytes at offset; a negative size removes the bytes just
   * before offset. With length 1000, offset 400 and size -100, the bytes 300 to 399 are dropped
   * and the length becomes 900.
   */
  public void shift(long offset, long size) throws Exception {
	// Garbage collection runs before freeMemory is read, so the reading counts memory that could
	// be reclaimed.
	System.gc();
	long freeMemory = Runtime.getRuntime().freeMemory() - 1000000; // minus a
																	// meg
																	// because
																	// there is
																	// overhead
	long oldLength = super.length();
	long newLength = oldLength + size;
	// Number of bytes from offset to the end of the file, all of which move.
	int shiftSize = (int) (oldLength - offset);
	// Moving in one block needs an array of shiftSize bytes, so that is chosen only when it fits
	// the free memory estimate.
	boolean shortWay = shiftSize < freeMemory;
	// A negative size moves bytes toward the start, so one forward copy cannot overwrite unread
	// bytes.
	if (size < 0) shortWay = true; // trim from top down
	if (!shortWay) {
	  System.out.println("long way");
	  // not enough memory to load the data as one block, so move it in
	  // chunks starting from the end of the file
	  int defaultChunkSize = (int) freeMemory;
	  long fileReadPos = oldLength;
	  long fileWritePos = newLength;
	  // Chunks are copied from the end backward because each write lands size bytes higher, so no
	  // chunk overwrites bytes not yet read. With length 1000, offset 400, size 100 and chunk 250,
	  // bytes 750 to 999 go to 850 first.
	  for (int amountLeft = shiftSize, chunkSize; amountLeft != 0; amountLeft -= chunkSize) {
		// load chunk
		if (amountLeft > defaultChunkSize) chunkSize = defaultChunkSize;
		else chunkSize = amountLeft;
		fileReadPos -= chunkSize;
		fileWritePos -= chunkSize;
		byte[] temp = new byte[chunkSize];
		super.seek(fileReadPos);
		super.read(temp, 0, chunkSize);
		// write chunk
		super.seek(fileWritePos);
		super.write(temp, 0, chunkSize);
	  }
	} else {
	  System.out.println("short way");
	  // With length 1000, offset 400 and size 100, the 600 bytes at 400 are read whole and written
	  // back at 500.
	  byte[] data = new byte[shiftSize];
	  super.seek(offset);
	  super.read(data, 0, shiftSize);
	  super.seek(offset + size);
	  super.write(data, 0, shiftSize);
	  data = null;
	}
	// The gap at offset still holds the old bytes, so it is overwritten with zeros.
	if (size > 0) {
	  byte[] temp = new byte[(int) size];
	  super.seek(offset);
	  super.write(temp, 0, temp.length);
	}
	// Extends the file, or for a negative size cuts off the tail that is now duplicated.
	super.setLength(newLength);
	// Recorded after the move so Offset objects created earlier shift by size.
	shifts.add(new Shift(offset, (int) size));
	// the sliding window holds the bytes from before the shift, so the next read reloads it
	if (bufferType == RANDOMACCESSBUFFER) killBuffer();
  }
  
}
