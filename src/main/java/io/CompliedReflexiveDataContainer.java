/*
 * Reads and writes typed fields in a block of fixed-size chunks. The superclass loads the block
 * into a memory buffer, and each write goes to that buffer and also to the file through raf when
 * raw is set. A field is addressed by a block-relative offset or by a chunk index plus an offset;
 * the index form becomes chunkIndex * chunkSize + offset before the flat readValue or writeValue
 * runs. A type argument packs a base type code in its low 16 bits and an extra value (string
 * length, bit number or byte count) in its high 16 bits. The writeValue overloads that take a
 * description read the old value, write, then append a ValueChange to changes; saveChanges copies
 * the whole buffer back to the file.
 */
package io;

import Exceptions.io.FileException;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.complied.ScriptIDTable;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;
import com.dalrolin.pluginSystem.Plugin;

public class CompliedReflexiveDataContainer extends FileReflexiveDataContainer
{
    @Override
	public ReflexiveDataContainer getReflexiveContainer(Plugin.Reflexive reflexive) throws Exception
	{
		return null;
	}
	
	/**
	 * The superclass reads size bytes at offset from raf into the buffer, so the buffer holds the
	 * block as soon as construction finishes; a failed read propagates out of the constructor.
	 */
	public CompliedReflexiveDataContainer(TagInstance tag, Map.IndexedReflexive reflexive, RandomAccessFileSP raf, long offset, int size, boolean raw) throws Exception
	{
		super(tag , reflexive, raf, offset, size, raw);
	}

	/**
	 * Integer division counts only whole chunks, so size 100 with chunkSize 24 gives 4, and a
	 * chunkSize of 0 throws ArithmeticException.
	 */
	public int getChunkCount()
	{
		return size / chunkSize;
	}

	/**
	 * Each chunk stores a 4-byte signed element count at reflexive.offset, followed by a 4-byte
	 * unsigned pointer. Both are read from the buffer, not the file, so edits not yet saved are
	 * seen. The count, the pointer and the raw setting go to the tag's map, which builds the child
	 * container.
	 */
	public ReflexiveDataContainer getReflexiveDataContainer(int chunkIndex, Plugin.Reflexive reflexive) throws Exception
	{
        // Describes the child as the chosen chunk of this container, then the plugin's reflexive
        // field within that chunk.
        Map.IndexedReflexiveChunk chunk = new Map.IndexedReflexiveChunk(me, chunkIndex);
        Map.IndexedReflexive child = new Map.IndexedReflexive(chunk, reflexive);
        // With chunkSize 16, chunkIndex 2 and reflexive.offset 8, the count is read at 40 and the
        // pointer at 44.
        int chunkCount = buffer.readInt(reflexive.offset + (chunkIndex * chunkSize));
        long pointer = buffer.readUInt(reflexive.offset + 4 + (chunkIndex * chunkSize));
        return tag.map.getReflexiveContainer(tag, child, pointer, chunkCount, raw);
    }
	
	public void setReflexiveDataContainer(int chunkIndex, int offset, ReflexiveDataContainer reflexiveDataContainer)
	{
		
	}
	
	/**
	 * Turns the chunk address into a block offset and writes without recording a ValueChange.
	 */
	public void writeValue(int chunkIndex, int offset, int type, Object value) throws Exception
	{
		writeValue(offset + (chunkSize * chunkIndex), type, value);
	}
	
	public void setReflexiveContainer(int offset, ReflexiveDataContainer dataContainer)
	{
		
	}
	
	public Object getResource()
	{
		return raf;
	}
	
	/**
	 * File position of a chunk's start: with offset 0x1000, chunkSize 0x20 and index 3, this gives
	 * 0x1060.
	 */
	public long getRawOffset(int chunkIndex)
	{
		return offset + (chunkSize * chunkIndex);
	}
	
	/**
	 * With raw false a value comes from the buffer at the block-relative offset; with raw true it
	 * comes from the file at this.offset + offset. A file error is wrapped in a FileException that
	 * carries that file position. The raw parameter hides the field of the same name, so a
	 * container opened raw can still read its buffer. TAG, ID and BYTEARRAY always read the
	 * buffer, and type codes with no returning branch yield the Integer -1.
	 */
	public Object readValue(int offset, int comboType, boolean raw) throws Exception
	{
		short type = DataContainer.getTrueType(comboType);
		short extraType = DataContainer.getExtraType(comboType);
		if (type == TAG)
		{
            // The tag type is a 4-character code read with the reverse flag set, which matches how
            // writeValue stores it. It is then looked up among the map's tag categories.
            String tagType = buffer.readString(offset, 4, true);
			return tag.map.getTagStore().getTagCategory(tagType);
		}
		else if (type == ID)
		{
			// The 32-bit ID is read unsigned into a long before it is resolved through the map's
			// tag store.
			long id = buffer.readUInt(offset);
			Map map = tag.getMap();
			TagStore tagStore = map.getTagStore();
			return tagStore.getTagInstanceByID(id);
		}
		else if (type == BYTE)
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
			// TODO
		}
		else if (type == STRING)
		{
			if (!raw) return buffer.readString(offset, extraType, false);
			else try 
			{
				return raf.getString(this.offset + offset, extraType, false);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == STRINGR)
		{
			if (!raw) return buffer.readString(offset, extraType, true);
			else try 
			{
				return raf.getString(this.offset + offset, extraType, true);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == UNICODE)
		{
			
		}
		else if (type == SCRIPTID)
		{
			if (!raw) 
			{
				// Four raw bytes are decoded by the map extra registered as "ScriptID Table". The
				// cast is unchecked, so that extra must be present and of that type.
				byte[] data =  buffer.readBytes(offset, 4);
				ScriptIDTable script = (ScriptIDTable)tag.map.mapExtrasByName.get("ScriptID Table");
				return script.getScriptID(data);
			}
			else try
			{
				byte[] data = raf.getBytes(this.offset + offset, 4);
				ScriptIDTable script = (ScriptIDTable)tag.map.mapExtrasByName.get("ScriptID Table");
				return script.getScriptID(data);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == BITMASK32)
		{
			// INT with extra 0 reads the whole 32-bit word before bit
			// extraType is tested. For example, 0x0A with extraType 1 gives true.
			int svalue = (int)readValue(offset, INT, raw);
			if (((svalue >> extraType) & 0x01) != 0) return true;
			else return false;
		}
		else if (type == BITMASK16)
		{
			// SHORT reads a 16-bit field the same way.
			short svalue = (short)readValue(offset, SHORT, raw);
			// The shift binds tighter than &, so this tests bit extraType just like the 32-bit
			// case.
			if ((svalue >> extraType & 0x01) != 0) return true;
			else return false;
		}
		else if (type == BYTEARRAY)
		{
			// Copies extraType bytes, so a combo type with extra 16 returns a 16-byte array.
			return buffer.readBytes(offset, extraType);
		}
		return -1;
	}

	/**
	 * Writes the entire buffer back at offset in one call, so every edit made only in the buffer
	 * reaches the file together. The changes list is left as it is.
	 */
	public void saveChanges() throws Exception
	{		
		raf.writeBytes(offset, buffer.buffer);
	}

	/**
	 * The old value is read from the buffer before it is overwritten, so the record holds both
	 * values. This record uses chunk index -1 and null oldData, while the chunk-indexed overload
	 * passes the real index and an empty array.
	 */
	public void writeValue(int offset, int type, Object value, String description) throws Exception
	{
		Object oldObject = readValue(offset, type, false);
		writeValue(offset, type, value);
		changes.add(new ValueChange(tag, new Map.IndexedReflexiveChunk(me, -1), description, offset, oldObject, null, value, type, raw));
	}
	
	/**
	 * value must box to the exact type each cast expects: Byte for BYTE, Short for UBYTE and
	 * SHORT, Integer for USHORT and INT, Long for UINT, and Float for FLOAT. Anything else throws
	 * ClassCastException. The buffer is always updated, and the file too when raw is set.
	 */
	public void writeValue(int offset, int comboType, Object value) throws Exception
	{
		// The true type selects the branch; the extra part is used only as a string length or a
		// bit index.
		short type = DataContainer.getTrueType(comboType);
		short extraType = DataContainer.getExtraType(comboType);
		// TODO: Figure out how to make long.
		// Figure out how to make double.
		if (type == BYTE)
		{
			buffer.writeByte(offset, (byte)value);
			if (raw) try 
			{
				raf.putByte(this.offset + offset, (byte)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == UBYTE)
		{
			buffer.writeUByte(offset, (short)value);
			if (raw) try 
			{
				raf.putUByte(this.offset + offset, (short)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == SHORT)
		{
			buffer.writeShort(offset, (short)value);
			if (raw) try 
			{
				raf.putShort(this.offset + offset, (short)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == USHORT)
		{
			buffer.writeUShort(offset, (int)value);
			if (raw) try 
			{
				raf.putUShort(this.offset + offset, (int)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == INT)
		{
			buffer.writeInt(offset, (int)value);
			if (raw) try 
			{
				raf.putInt(this.offset + offset, (int)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == UINT)
		{
			buffer.writeUInt(offset, (long)value);
			if (raw) try 
			{
				raf.putUInt(this.offset + offset, (long)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == LONG || type == ULONG)
		{
		
		}
		else if (type == FLOAT)
		{
			buffer.writeFloat(offset, (float)value);
			if (raw) try 
			{
				raf.putFloat(this.offset + offset, (float)value);
			}
			catch (Exception ex)
			{
				throw new FileException(ex, null, this.offset + offset, false, 0);
			}
		}
		else if (type == DOUBLE)
		{
		
		}
		else if (type == TAG)
		{
			TagCategory cat = (TagCategory)value;
			// A null category is stored as all 32 bits set (-1 written unsigned). Otherwise the
			// category's 4-character type is written reversed, which is the order readValue
			// expects.
			if (value == null) buffer.writeUInt(offset, -1L);
			else buffer.writeString(offset, cat.type, 4, true);
			if (raw) 
			{
				try
				{
					if (value == null) raf.putUInt(offset + this.offset, -1L);
					else raf.putString(offset + this.offset, cat.type, 4, true);
				}
				catch (Exception ex)
				{
					throw new FileException(ex, null, this.offset + offset, false, 0);
				}
			}
		}
		else if (type == ID)
		{
			TagInstance tag = (TagInstance)value;
			// A null instance also becomes all bits set; otherwise the instance's ID is stored as
			// an unsigned 32-bit value.
			if (value == null) buffer.writeUInt(offset, -1L);
			else buffer.writeUInt(offset, (long)tag.getId());
			if (raw) 
			{				
				try
				{
					if (value == null) raf.putUInt(offset + this.offset, -1L);
					else raf.putUInt(offset + this.offset, (long)tag.getId());
				}
				catch (Exception ex)
				{
					throw new FileException(ex, null, this.offset + offset, false, 0);
				}
			}
		}
		else if (type == BITMASK16)
		{
			// This changes only bit extraType of the buffered word. For example, 0x0005 with
			// extraType 1 and true becomes 0x0007, and 0x0005 with extraType 0 and false becomes
			// 0x0004. The file receives the whole buffered word, not just the one bit.
			short bitmask = buffer.readShort(offset);
			// value must be a Boolean; anything else throws ClassCastException.
			boolean onOff = (boolean)value;
			if (onOff)
			{
				bitmask |= (1 << extraType);
			}
			else
			{
				bitmask &= ~(1 << extraType);
			}
			buffer.writeShort(offset, bitmask);
			if (raw) 
			{
				try
				{
					raf.putShort(this.offset + offset, bitmask);
				}
				catch (Exception ex)
				{
					throw new FileException(ex, null, this.offset + offset, false, 0);
				}
			}
		}
		else if (type == BITMASK32)
		{
			// Same read-modify-write on 32 bits; Java uses only the low 5 bits of the shift count
			// in 1 << extraType.
			int bitmask = buffer.readInt(offset);
			boolean onOff = (boolean)value;
			if (onOff)
			{
				bitmask |= (1 << extraType);
			}
			else
			{
				bitmask &= ~(1 << extraType);
			}
			buffer.writeInt(offset, bitmask);
			if (raw) 
			{
				try
				{
					raf.putInt(this.offset + offset, bitmask);
				}
				catch (Exception ex)
				{
					throw new FileException(ex, null, this.offset + offset, false, 0);
				}
			}
		}
		else if (type == SCRIPTID)
		{
			// A null script ID zeroes all 4 bytes. Otherwise the index fills the first two bytes
			// and the string length fills the fourth, and the third byte keeps its old value.
			ScriptIDTable.ScriptIDInstance scriptID = (ScriptIDTable.ScriptIDInstance)value;
			if (scriptID == null)
			{
				buffer.writeInt(offset, 0);
				if (raw) 
				{
					try
					{
						raf.putInt(this.offset + offset, 0);
					}
					catch (Exception ex)
					{
						throw new FileException(ex, null, this.offset + offset, false, 0);
					}
				}
			}
			else
			{
				buffer.writeUShort(offset, scriptID.index);
				buffer.writeUByte((offset + 3), (short)scriptID.string.length());
				if (raw) 
				{
					try
					{
						raf.putUShort(this.offset + offset, scriptID.index);
						raf.putUByte(this.offset + offset + 3, (short)scriptID.string.length());
					}
					catch (Exception ex)
					{
						throw new FileException(ex, null, this.offset + offset, false, 0);
					}
				}
			}
		}
		else if (type == STRING || type == STRINGR)
		{
			// STRINGR is the same text stored reversed
			buffer.writeString(offset, (String)value, extraType, type == STRINGR);
			if (raw) 
			{
				try
				{
					raf.putString(this.offset + offset, (String)value, extraType, type == STRINGR);
				}
				catch (Exception ex)
				{
					throw new FileException(ex, null, this.offset + offset, false, 0);
				}
			}
		}
		else if (type == UNICODE)
		{
		
		}
		else if (type == BYTEARRAY)
		{
		
		}
	}

	/**
	 * With chunkSize 0x10, chunkIndex 2 and offset 4, this reads block offset 0x24.
	 */
	public Object readValue(int chunkIndex, int offset, int type, boolean raw) throws Exception
	{
		return readValue(offset + (chunkSize * chunkIndex), type, raw);
	}

	/**
	 * The old value is captured from the buffer before the write. The ValueChange stores the
	 * chunk-relative offset together with the chunk index, not the block offset that was written.
	 */
	public void writeValue(int chunkIndex, int offset, int type, Object value, String description) throws Exception
	{
		Object oldObject = readValue(chunkIndex, offset, type, false);
		writeValue(offset + (chunkSize * chunkIndex), type, value);
		changes.add(new ValueChange(tag, new Map.IndexedReflexiveChunk(me, chunkIndex), description, offset, oldObject, new byte[0], value, type, raw));
	}
}
