/*
 * Base for typed access to a region given by a file offset and a size. It defines the numeric type
 * codes and the packing of a type code with an extra value into one int. It also holds each
 * container's list of recorded changes and its listeners. Subclasses supply reading, writing and
 * saving; in CompliedReflexiveDataContainer, the writes that take a description append a
 * ValueChange, which unSavedChangesCount then counts when raw is false.
 */
package io;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;

public abstract class DataContainer 
{
	/**
	 * These codes, 0 through 19, sit in the low 16 bits of a combo type.
	 */
	public static final short BYTE = 0;
	public static final short UBYTE = 1;
	public static final short SHORT = 2;
	public static final short USHORT = 3;
	public static final short INT = 4;
	public static final short UINT = 5;
	public static final short LONG = 6;
	public static final short ULONG = 7;
	public static final short FLOAT = 8;
	public static final short DOUBLE = 9;
	public static final short TAG = 10;
	public static final short ID = 11;
	public static final short TAG_ID = 12;
	public static final short STRING = 13;
	public static final short STRINGR = 14;
	public static final short UNICODE = 15;
	public static final short SCRIPTID = 16;
	public static final short BITMASK16 = 17;
	public static final short BITMASK32 = 18;
	public static final short BYTEARRAY = 19;
	/**
	 * Changes are appended by writes that take a description; an entry with raw false has reached
	 * only a buffer.
	 */
	public ArrayList<ValueChange> changes;
	public ArrayList<ValueListener> listener;
	public long offset;
	public int size;
	public boolean raw;
	
	public abstract Object getResource();
	
	public long getOffset()
	{
		return offset;
	}
	
	public static interface ValueListener
	{
		public int getOffset();
		public int getSize();
		public void valueChanged();
	}
	
	public abstract void writeValue(int offset, int type, Object value) throws Exception;
	
	public abstract Object readValue(int offset, int type, boolean raw) throws Exception;
	
	public abstract void writeValue(int offset, int type, Object value, String description) throws Exception;
	
	/**
	 * Both lists start empty, so the counting methods return 0 before any write.
	 */
	public DataContainer(long offset, int size, boolean raw)
	{
		this.offset = offset;
		this.size = size;
		this.raw = raw;
		this.changes = new ArrayList<ValueChange>();
		this.listener = new ArrayList<ValueListener>();
	}
	
	public abstract void saveChanges() throws Exception;
	
	/**
	 * Record of one edit: its location (tag, chunk, offset), its type, the value before and after,
	 * and whether it was written straight to the file.
	 */
	public static class ValueChange
	{
		public TagInstance tag;
		public Map.IndexedReflexiveChunk dataContainer;
		public String description;
		public int offset;
		public int type;
		public Object oldObject;
		public byte[] oldData;
		public Object newObject;
		public boolean raw;
		
		/**
		 * Climbs from the changed chunk to its reflexive and then to that reflexive's parent
		 * chunk, so dataContainer must not be null.
		 */
		public Map.IndexedReflexiveChunk getParent()
		{
			return dataContainer.reflexive.parent;
		}
		
		public ValueChange(TagInstance tag, Map.IndexedReflexiveChunk dataContainer, String description, int offset, Object oldObject, byte[] oldData, Object newObject, int type, boolean raw)
		{
			this.tag = tag;
			this.dataContainer = dataContainer;
			this.description = description;
			this.offset = offset;
			this.type = type;
			this.oldObject = oldObject;
			this.oldData = oldData;
			this.newObject = newObject;
			this.raw = raw;
		}
	}
	
	/**
	 * Counts only edits made with raw false; three buffered edits and one raw edit give 3.
	 */
	public int unSavedChangesCount()
	{
		int unSaved = 0;
		for (int i = 0; i < changes.size(); i++)
		{
			if (changes.get(i).raw == false) unSaved++;
		}
		return unSaved;
	}
	
	public int getChangesCount()
	{
		return changes.size();
	}
	
	public ValueChange getValueChange(int index)
	{
		return changes.get(index);
	}
	
	public void addValueListener(ValueListener listener)
	{
		this.listener.add(listener);
	}
	
	/**
	 * Keeps the low 16 bits, so 0x0020000D gives 13, which is STRING.
	 */
	public static short getTrueType(int type)
	{
		return (short)(type & 0x0000FFFF);
	}
	
	/**
	 * The shift is arithmetic, so an extra value of 0x8000 or above comes back negative.
	 */
	public static short getExtraType(int type)
	{
		return (short)(type >> 16);
	}
	
	/**
	 * Inverse of the two getters: makeType(STRING, 32) gives 0x0020000D.
	 */
	public static int makeType(short trueType, short extra)
	{
		return (extra << 16) | trueType;
	}

    /**
     * Types that carry a length or a bit show the extra value; for example STRING with extra 32
     * gives "String (Length = 32)". Codes that match none of the checks give an empty string.
     */
    public static String typeToString(int comboType)
    {
        short type = DataContainer.getTrueType(comboType);
        short extraType = DataContainer.getExtraType(comboType);
        if (type == BYTE) return "Byte";
        if (type == UBYTE) return "Unsigned Byte";
        if (type == SHORT) return "Short";
        if (type == USHORT) return "Unsigned Short";
        if (type == INT) return "Int";
        if (type == UINT) return "Unsigned Int";
        if (type == LONG) return "Long";
        if (type == ULONG) return "Unsigned Long";
        if (type == FLOAT) return "Float";
        if (type == DOUBLE) return "Double";
        if (type == TAG) return "Tag Type";
        if (type == ID) return "Tag ID";
        if (type == TAG_ID) return "Dependice";
        if (type == STRING) return "String (Length = " + extraType + ")";
        if (type == STRINGR) return "String Reverse (Length = " + extraType + ")";
        if (type == UNICODE) return "Unicode (Length = " + extraType + ")";
        if (type == SCRIPTID) return "ScriptID";
        if (type == BITMASK16) return "Bitmask16 (Bit = " + extraType + ")";
        if (type == BITMASK32) return "Bitmask32 (Bit = " + extraType + ")";
        if (type == BYTEARRAY) return "Byte Array (Length = " + extraType + ")";
        return "";
    }
}
