/*
 * Gives typed access to the fields of one compiled tag, each addressed by an offset inside the tag
 * and a packed type code. readValue and writeValue switch on the base type taken from that code.
 * Plain reads use the in-memory buffer, raw reads go to the tag's resource file at this.offset
 * plus the field offset, and writes always update the buffer and also the file when the
 * container's raw flag is set. The writeValue overload that takes a description records each
 * change, and reflexive containers are built by the tag's map from a header read out of the
 * buffer.
 */
package io;

import Exceptions.io.FileException;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.complied.ScriptIDTable;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;

/**
 * Metadata container for compiled tags, reading and writing values through the tag's resource file.
 */
public class CompliedMetaDataContainer extends FileMetaDataContainer
{

	/**
	 * The tag's resource file must be a RandomAccessFileSP or the cast throws ClassCastException;
	 * the tag's offset and header size are handed to the parent along with rawWriting.
	 */
	public CompliedMetaDataContainer(TagInstance tag, boolean rawWriting) throws Exception
	{
		super(tag, (RandomAccessFileSP)tag.getResourceFile(), tag.getOffset(), tag.getHeaderSize(), rawWriting);
	}

	/**
	 * Intentionally does nothing.
	 * @param offset
	 * @param reflexiveDataContainer
	 */
	@Override
	public void setReflexiveContainer(int offset, ReflexiveDataContainer reflexiveDataContainer)
	{

	}

	@Override
	public Object readValue(int offset, int comboType, boolean raw) throws Exception
	{
		// comboType packs a base type and an extra value. The extra value is a string length for
		// STRING and STRINGR, a byte count for BYTEARRAY and a bit index for BITMASK32.
		short type = DataContainer.getTrueType(comboType);
		short extraType = DataContainer.getExtraType(comboType);

		// Each numeric branch follows one pattern: without raw it reads the buffer at the field
		// offset, with raw it reads the file at this.offset + offset, and a file failure is
		// rethrown as a FileException carrying that absolute position.
		if(type == BYTE)
		{
			if(raw == false)
				return buffer.readByte(offset);

			try{
				return raf.getByte(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == UBYTE)
		{
			if(raw == false)
				return buffer.readUByte(offset);

			try{
				return raf.getUByte(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == SHORT)
		{
			if(raw == false)
				return buffer.readShort(offset);

			try{
				return raf.getShort(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}
			

		}else if(type == USHORT)
		{
			if(raw == false)
				return buffer.readUShort(offset);

			try{
				return raf.getUShort(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}


		}else if(type == INT)
		{

			if(raw == false)
				return buffer.readInt(offset);

			try{
				return raf.getInt(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == UINT)
		{

			if(raw == false)
				return buffer.readUInt(offset);

			try{
				return raf.getUInt(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == LONG || type == ULONG)
		{
			// LONG, ULONG and DOUBLE are not decoded. They return -1, as do TAG_ID, unknown types
			// and a raw read of SCRIPTID.
			return -1;
		}else if(type == FLOAT)
		{

			if(raw == false)
				return buffer.readFloat(offset);

			try{
				return raf.getFloat(this.offset + offset);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == DOUBLE)
		{
			return -1;
		}else if(type == TAG)
		{
			// TAG, ID, SCRIPTID and BYTEARRAY always read from the buffer, whatever raw is set to.
			String tagType = buffer.readString(offset, 4, true);
			// The four characters read here name the category, which is then looked up in the
			// map's tag store.
			return tag.map.getTagStore().getTagCategory(tagType);
		}else if(type == ID)
		{
			// The field holds an unsigned 32-bit tag ID, which the tag store turns into the
			// matching tag instance.
			long id = buffer.readUInt(offset);

			return tag.map.getTagStore().getTagInstanceByID(id);

		}else if(type == TAG_ID)
		{

		}else if(type == STRING)
		{

			if(raw == false)
				return buffer.readString(offset, extraType, false);

			try{
				return raf.getString(this.offset + offset, extraType, false);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == STRINGR)
		{

			if(raw == false)
				return buffer.readString(offset, extraType, true);

			try{
				return raf.getString(this.offset + offset, extraType, true);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}

		}else if(type == SCRIPTID)
		{
			if(raw == false)
			{
				// The four bytes are decoded by the map extra registered as "ScriptID Table", so
				// that extra must be present and must be a ScriptIDTable.
				byte[] data = buffer.readBytes(offset, 4);
				ScriptIDTable script = (ScriptIDTable)tag.map.mapExtrasByName.get("ScriptID Table");
				return script.getScriptID(data);

			}
			try{
				byte[] data = raf.getBytes(this.offset + offset, 4);
				ScriptIDTable script = (ScriptIDTable)tag.map.mapExtrasByName.get("ScriptID Table");
				return script.getScriptID(data);
			}catch(Exception ex)
			{
				throw new FileException(ex,null, this.offset + offset, false, 0);
			}
		}else if(type == BYTEARRAY)
		{
			return buffer.readBytes(offset, extraType);
		}else if(type == BITMASK32)
		{
			// Example: value 10 (binary 1010) with extraType 3 gives (10 >> 3) & 1 = 1, so true;
			// with extraType 2 it gives 0, so false.
			int value = 0;

			if(raw == false)
				value = buffer.readInt(offset);
			else
			{
				try{
					value = raf.getInt(this.offset + offset);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

			// extraType selects the bit inside the 32-bit mask
			if(((value >> extraType) & 1) != 0)
				return true;
			else
				return false;
		}


		return -1;
	}

	@Override
	public void saveChanges() throws Exception
	{
		// Does nothing for compiled data.

	}

	@Override
	@SuppressWarnings("Impossible cast")
	public void writeValue(int offset, int comboType, Object value, String description) throws Exception
	{
		// The old value is read from the buffer before the write overwrites it, so the recorded
		// change can hold both values; for TAG and ID this is the old category or tag instance
		// object, not raw bytes.
		Object old = readValue(offset, comboType, false);
		writeValue(offset, comboType, value);

		// Each call adds one entry to changes, including repeated writes to the same offset.
		DataContainer.ValueChange change = new DataContainer.ValueChange(tag, null, description, offset, old,null,value, comboType, raw);
		changes.add(change);
	}

	@Override
	@SuppressWarnings("Impossible cast")
	public void writeValue(int offset, int comboType, Object value) throws Exception
	{
		// LONG, ULONG, DOUBLE, TAG_ID and BITMASK16 fall into empty branches and leave both buffer
		// and file unchanged, as does any type not handled below.
		short type = DataContainer.getTrueType(comboType);
		short extraType = DataContainer.getExtraType(comboType);

		if(type == BYTE)
		{
			// The buffer is always updated, and the file only when raw is set. value must be the
			// exact boxed type cast in each branch: Byte for BYTE, Short for UBYTE and SHORT,
			// Integer for USHORT and INT, Long for UINT and Float for FLOAT. Any other box throws
			// ClassCastException.
			buffer.writeByte(offset, (Byte)value);

			if(raw)
			{
				try{
					raf.putByte(this.offset + offset, (Byte)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == UBYTE)
		{
			buffer.writeUByte(offset, (Short)value);

			if(raw)
			{
				try{
					raf.putUByte(this.offset + offset, (Short)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == SHORT)
		{
			buffer.writeShort(offset, (Short)value);
			
			if(raw)
			{
				try{

					raf.putShort(this.offset + offset, (Short)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == USHORT)
		{
			buffer.writeUShort(offset, (Integer)value);

			if(raw)
			{
				try{
					raf.putUShort(this.offset + offset, (Integer)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == INT)
		{
			buffer.writeInt(offset, (Integer)value);

			if(raw)
			{
				try{
					raf.putInt(this.offset + offset, (Integer)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == UINT)
		{
			buffer.writeUInt(offset, (Long)value);

			if(raw)
			{
				try{
					raf.putUInt(this.offset + offset, (Long)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == LONG || type == ULONG)
		{
		}else if(type == FLOAT)
		{
			buffer.writeFloat(offset, (Float)value);

			if(raw)
			{
				try{
					raf.putFloat(this.offset + offset, (Float)value);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == DOUBLE)
		{
		}else if(type == TAG)
		{
			TagCategory cate = (TagCategory)value;
			if(cate == null)
			{
				// A null category is stored as -1 through the unsigned 32-bit writer, the same
				// marker used below for a null tag instance.
				buffer.writeUInt(offset, -1);

				if(raw)
				{
					try{
						raf.putUInt(this.offset + offset, -1);
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}else
			{
				// The category's type string is written as four characters with the same flag that
				// readValue uses, so a later read looks up the same category again.
				buffer.writeString(offset, cate.type, 4, true);

				if(raw)
				{
					try{
						raf.putString(this.offset + offset, cate.type, 4, true);
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}
		}else if(type == ID)
		{
			TagInstance tagid = (TagInstance)value;
			if(tagid == null)
			{
				buffer.writeUInt(offset, -1);

				if(raw)
				{
					try{
						raf.putUInt(this.offset + offset, -1);
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}else
			{
				// The tag ID is written as an unsigned 32-bit value, matching the readUInt used
				// for ID in readValue.
				buffer.writeUInt(offset, (Long)tagid.getId());
				if(raw)
				{
					try{
						raf.putUInt(this.offset + offset, (Long)tagid.getId());
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}
		}else if(type == TAG_ID)
		{

		}else if(type == STRING)
		{
			buffer.writeString(offset, (String)value, extraType, false);

			if(raw)
			{
				try{
					raf.putString(this.offset + offset, (String)value, extraType, false);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == STRINGR)
		{
			buffer.writeString(offset, (String)value, extraType, true);
			if(raw)
			{
				try{
					raf.putString(this.offset + offset, (String)value, extraType, true);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}else if(type == SCRIPTID)
		{
			ScriptIDTable.ScriptIDInstance scriptID = (ScriptIDTable.ScriptIDInstance)value;
			if(scriptID == null)
			{
				// A null script ID clears all four bytes of the field.
				buffer.writeInt(offset, 0);
				if(raw)
				{
					try{
						raf.putInt(this.offset + offset, 0);
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}else
			{
				// A script ID writes its index as an unsigned 16-bit value at offset and the
				// length of its string as one byte at offset + 3, leaving the byte at offset + 2
				// as it was; for index 5 and the string "abc" the stored values are 5 and 3.
				buffer.writeUShort(offset, scriptID.index);
				buffer.writeUByte(offset + 3, (short)scriptID.string.length());
				if(raw)
				{
					try{
						raf.putUShort(this.offset + offset, scriptID.index);
						raf.putUByte(this.offset + offset + 3, (short)scriptID.string.length());
					}catch(Exception ex)
					{
						throw new FileException(ex,null, this.offset + offset, false, 0);
					}
				}
			}
		}else if(type == BITMASK16)
		{
		}else if(type == BITMASK32)
		{
			// extraType selects the bit inside the 32-bit mask
			int bitmask = buffer.readInt(offset);
			// The current mask comes from the buffer even when raw is set, and the whole 32-bit
			// result is then written to the file, so the other bits in the file take the buffer's
			// values. Example: mask 5 (0101) with extraType 1 and true gives 7 (0111); mask 5 with
			// extraType 2 and false gives 1 (0001).
			boolean onOff = (Boolean)value;

			if(onOff == true)
				bitmask = bitmask | (1 << extraType);
			else
				bitmask = bitmask & (~(1 << extraType));

			buffer.writeInt(offset, bitmask);

			if(raw)
			{
				try{
					raf.putInt(this.offset + offset, bitmask);
				}catch(Exception ex)
				{
					throw new FileException(ex,null, this.offset + offset, false, 0);
				}
			}

		}


	}

	@Override
	public ReflexiveDataContainer getReflexiveContainer(Plugin.Reflexive reflexive) throws Exception
	{
		// The reflexive header holds a 32-bit chunk count at its offset and an unsigned 32-bit
		// pointer four bytes later; both are read from the buffer and passed to the map together
		// with this container's raw flag.
		int chunkCount = buffer.readInt(reflexive.offset);
		long pointer = buffer.readUInt(reflexive.offset + 0x4);

		return tag.map.getReflexiveContainer(tag, new Map.IndexedReflexive(null, reflexive), pointer, chunkCount, raw);
	}

	@Override
	public Object getResource()
	{
		// Returns the file handle held in raf as a plain Object.
		return raf;
	}

}
