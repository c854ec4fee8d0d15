/*
 * Reads typed values from a file-backed block. The constructor loads size bytes at offset from raf
 * into the buffer. readValue then serves numeric and bitmask types from that buffer or, when raw
 * is true, straight from the file at this.offset plus the field offset. A file error is wrapped in
 * a FileException that carries the position. Type codes with no returning branch give -1.
 */
package io;

import Exceptions.io.FileException;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.skeleton.TagInstance;

public abstract class FileMetaDataContainer extends MetaDataContainer
{
	public RandomAccessFileSP raf;
	
	/**
	 * super creates an empty buffer; it is filled here before any read can happen.
	 */
	public FileMetaDataContainer(TagInstance tag, RandomAccessFileSP raf, long offset, int size, boolean raw) throws Exception 
	{
		super(tag, offset, size, raw);
		this.raf = raf;
		this.buffer.setBuffer(raf.getBytes(offset, size));
	}

	/**
	 * The raw parameter, not the field, chooses between the buffer and the file, so callers pick
	 * the source for each read.
	 */
	public Object readValue(int offset, int comboType, boolean raw) throws Exception 
	{
		short type = DataContainer.getTrueType(comboType);
		short extraType = DataContainer.getExtraType(comboType);
		if (type == BYTE)
		{
			if (!raw) return buffer.readByte(offset);
			else try 
			{
				return raf.getByte(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == UBYTE)
		{
			if (!raw) return buffer.readUByte(offset);
			else try 
			{
				return raf.getUByte(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}	
		else if (type == SHORT)
		{
			if (!raw) return buffer.readShort(offset);
			else try 
			{
				return raf.getShort(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == USHORT)
		{
			if (!raw) return buffer.readUShort(offset);
			else try 
			{
				return raf.getUShort(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == INT)
		{
			if (!raw) return buffer.readInt(offset);
			else try 
			{
				return raf.getInt(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == UINT)
		{
			if (!raw) return buffer.readUInt(offset);
			else try 
			{
				return raf.getUInt(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == LONG || type == ULONG)
		{
			// TODO
		}
		else if (type == FLOAT)
		{
			if (!raw) return buffer.readFloat(offset);
			else try 
			{
				return raf.getFloat(this.offset + offset);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == DOUBLE)
		{
			// TODO.
		}
		else if (type == BITMASK32)
		{
			// Bitmask reads reuse the INT or SHORT read with the same raw flag and then test bit
			// extraType; 0x8 with extraType 3 gives true.
			int svalue = (int)readValue(offset, INT, raw);
			if ((svalue >> extraType & 0x01) != 0) return true;
			else return false;
		}
		else if (type == BITMASK16)
		{
			short svalue = (short)readValue(offset, SHORT, raw);
			if ((svalue >> extraType & 0x01) != 0) return true;
			else return false;
		}
		return -1;
	}

	public void saveChanges() throws Exception 
	{
		
	}

	public void writeValue(int offset, int type, Object value, String description) throws Exception 
	{
	
	}
	
	public void writeValue(int offset, int type, Object value) throws Exception 
	{
	
	}
}
