/*
 * Collects written bytes in memory up to 250000 and sends any further bytes to a temporary file
 * created on the first spill. Once the file exists, size, toByteArray and writeTo treat the memory
 * part followed by the file part as one stream, and reset empties both. The memory part is placed
 * first because the file only receives bytes once memory has reached the limit.
 */
package io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ByteArrayOutOverLoader extends ByteArrayOutputStream
{

	/**
	 * Set by createOverLoader on the first spill; a non-null fileOut is how the other methods tell
	 * that some bytes live in the file.
	 */
	File overload;
	FileOutputStream fileOut;

	@Override
	synchronized public void reset()
	{
		super.reset();
		// the bytes spilled into the file go as well
		if(fileOut != null)
			try
			{
				fileOut.getChannel().truncate(0);
			}catch(IOException ex)
			{
				ex.printStackTrace();
			}
	}

	@Override
	public int size()
	{
		if(fileOut != null)
			return (int)overload.length() + super.size();

		return super.size();
	}

	@Override
	synchronized public byte[] toByteArray()
	{
		if(fileOut != null)
		{
			// The buffer is sized to the combined total, the memory bytes are copied first, and
			// the file is then read in 100-byte chunks until read returns -1.
			ByteBuffer buf = ByteBuffer.allocate(size());
			buf.put(super.toByteArray());
			try
			{
				FileInputStream in = new FileInputStream(overload);
				int amount = 0;
				byte[] temp = new byte[100];

				amount = in.read(temp, 0, 100);
				while(amount != -1)
				{
					buf.put(temp, 0, amount);
					amount = in.read(temp, 0, 100);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return buf.array();

		}

		return super.toByteArray();
	}

	@Override
	public synchronized void write(byte[] data, int offset, int size)
	{

		// Bytes beyond the in-memory limit are spilled into a temporary file
		if(super.size() + size >= 250000)
		{
			// Example: with 249990 bytes in memory and a 30-byte write, roomLeft is 10, so 10
			// bytes go to memory and the last 20 go to the file. A write that lands exactly on
			// 250000 still creates the file, with zero bytes for it.
			int roomLeft = 250000 - super.size();
			if(roomLeft != 0)
				super.write(data, offset, roomLeft);

			try
			{
				createOverLoader().write(data, offset + roomLeft, size - roomLeft);
				fileOut.flush();
			}catch(Exception ex)
			{
				ex.printStackTrace();
				// If the file cannot be created or written, the remaining bytes stay in memory
				// instead.
				super.write(data, offset + roomLeft, size - roomLeft);
			}
		}else
			super.write(data, offset, size);
	}

	@Override
	public synchronized void write(int b)
	{
		write(new byte[]{(byte)b}, 0, 1);
	}

	@Override
	synchronized public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		if(fileOut != null)
		{
			FileInputStream in = new FileInputStream(overload);
			int amount = 0;
			byte[] temp = new byte[100];

			amount = in.read(temp, 0, 100);
			while(amount != -1)
			{
				out.write(temp, 0, amount);
				amount = in.read(temp, 0, 100);
			}

			return;
		}
	}

	public FileOutputStream createOverLoader() throws Exception
	{
		if(overload == null)
		{
			// The temporary file is created once and reused afterwards; reset only truncates it.
			overload = File.createTempFile("DalroLinMapExtractOverLoad", String.valueOf(System.currentTimeMillis()));
			fileOut = new FileOutputStream(overload);
		}

		return fileOut;
	}

}
