/*
 * Checks the byte layer under map editing: string and bitmask writes, a ReadWriter buffer tracking
 * file writes, RandomAccessFileSP's window across a shift, TwoWayHashMap's reverse lookup and
 * ByteArrayOutOverLoader's reset. Each test builds its own objects or temporary file.
 */
package com.dalrolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.obnetor.extendedUtils.TwoWayHashMap;

import io.ByteArrayOutOverLoader;
import io.RandomAccessBuffer;
import io.ReadWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The buffers, readers and files that map reads and writes go through.
 */
public class BuffersTest {

	@Test
	public void textIsWrittenAsItsReadersReadIt() {
		RandomAccessBuffer b = new RandomAccessBuffer(new byte[8], ByteOrder.LITTLE_ENDIAN);
		b.writeString(0, "abc", 4, true);
		assertEquals("abc", b.readString(0, 4, true));
		// The expected bytes put a zero before each letter, so the text goes high byte first even
		// in this little-endian buffer.
		b.writeUnicodeString(0, "ab", 8);
		assertArrayEquals(new byte[] { 0, 'a', 0, 'b', 0, 0, 0, 0 }, b.readBytes(0, 8));

		ReadWriter r = new ReadWriter(null);
		r.buffer = new byte[] { 0, 'a', 0, 'b' };
		assertEquals("ab", r.readBuffedUnicode(0, 4, true));
		// setting bit 30 of a bitmask whose bit 31 is set keeps bit 31
		r.buffer = new byte[] { 0, 0, 0, (byte) 0x80 };
		r.writeBuffedBitmask32Bit(0, 2, true);
		// The last byte becomes 0x80 | 0x40 = 0xC0.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 0xC0 }, r.buffer);
	}

	@Test
	public void aByteWrittenToTheFileLandsAtItsPlaceInTheBuffer() throws Exception {
		File file = Files.createTempFile("bytes", ".bin").toFile();
		Files.write(file.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			ReadWriter r = new ReadWriter(raf);
			// The buffer holds file offsets 4 to 7, {5, 6, 7, 8}, so the write at file offset 5
			// lands at buffer index 1.
			r.buffer(4, 4);
			r.writeByte(5, (byte) 9);
			assertArrayEquals(new byte[] { 5, 9, 7, 8 }, r.buffer);
		}
	}

	@Test
	public void theSlidingWindowFollowsShiftsAndWritesBelowIt() throws Exception {
		File file = Files.createTempFile("window", ".bin").toFile();
		byte[] data = new byte[64];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(file.toPath(), data);
		try (RandomAccessFileSP raf = new RandomAccessFileSP(file, "rw", 16)) {
			raf.getBytes(20, 4);
			// Afterwards offset 22 holds what was at 18, so the bytes from 16 on moved up by 4.
			raf.shift(16, 4);
			assertArrayEquals(new byte[] { 18, 19 }, raf.getBytes(22, 2));
			// Offsets 13 to 16 start below the shifted bytes but end on offset 16, which must then
			// read back as 9.
			raf.writeBytes(13, new byte[] { 9, 9, 9, 9 });
			assertArrayEquals(new byte[] { 9 }, raf.getBytes(16, 1));
		}
	}

	@Test
	public void aKeyPutAgainNoLongerComesBackFromItsOldValue() {
		TwoWayHashMap<Integer, String> map = new TwoWayHashMap<Integer, String>();
		map.put(1, "a");
		map.put(1, "b");
		assertNull(map.getKey("a"));
		assertEquals(Integer.valueOf(1), map.getKey("b"));
	}

	@Test
	public void resetAlsoDropsWhatSpilledIntoTheFile() throws Exception {
		ByteArrayOutOverLoader out = new ByteArrayOutOverLoader();
		out.write(new byte[250010], 0, 250010);
		// Only bytes written after reset come back, none of the 250010 written before.
		out.reset();
		out.write(new byte[] { 1, 2, 3 }, 0, 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, out.toByteArray());
	}
}
