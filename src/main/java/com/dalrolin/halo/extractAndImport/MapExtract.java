/*
 * Holds an in-memory catalogue of the tags, script strings and raw data blocks gathered from one
 * map file, with lookups by tag id, by a "path.type" key and by script text. Each add method
 * appends to its list and gives the item the next number from its counter, so an item's index
 * equals its position in its list as long as items are added only through these methods. The
 * nested classes describe a tag's metadata block, the pointers inside it, raw data chunks and
 * their moves, and script strings. Meta works out a serialized size from its body, its extra bytes
 * and 10 bytes per pointer.
 */
package com.dalrolin.halo.extractAndImport;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.skeleton.TagInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapExtract
{
	/**
	 * Kept in the same order as the indices that addTag assigns.
	 */
	public List<Tag> tags;
	public List<ScriptID> scriptIDs;
	public List<Raw> raws;
	public RandomAccessFileSP file;
	public int mapVersion;
	/**
	 * Keyed by path + "." + type, so path "a\b" with type "bitm" gives "a\b.bitm". A second tag
	 * with the same key replaces the map entry, but both tags stay in the list.
	 */
	public Map<String, Tag> tagsByPath;
	/**
	 * Filled only by the addTag overload that takes an id.
	 */
	public Map<Long, Tag> byID;
	/**
	 * Keyed by script text. addScript uses it to skip scripts whose text is already registered.
	 */
	public Map<String, ScriptID> byString;

	/**
	 * Each counter holds the index the next added item will receive.
	 */
	public int tagCounter;
	public int scriptCounter;
	public int rawCounter;

	public long offsetTimeStamp;

	public MapExtract(RandomAccessFileSP file, int mapVersion)
	{
		this.tags = new ArrayList<MapExtract.Tag>();
		this.scriptIDs = new ArrayList<>();
		this.raws = new ArrayList<>();
		this.tagsByPath = new HashMap<>();
		this.byID = new HashMap<>();
		this.byString = new HashMap<>();
		tagCounter = 0;
		scriptCounter = 0;
		rawCounter = 0;
		this.file = file;
		this.mapVersion = mapVersion;
	}

	/**
	 * Registers the tag under both its id and its path key, then gives it the next index. Path and
	 * type must be set first because they form the key. A null path yields the key "null.<type>".
	 */
	public void addTag(Tag tag, long id)
	{
		this.tags.add(tag);
		byID.put(id, tag);
		tagsByPath.put(tag.path + "." + tag.type, tag);
		tag.index = tagCounter;
		tagCounter++;
	}

	/**
	 * Returns the position the raw block received in raws.
	 */
	public int addRaw(Raw raw)
	{
		int index = rawCounter;
		this.raws.add(raw);
		rawCounter++;
		return index;
	}

	/**
	 * Same as the id overload, except that byID is left untouched, so this tag cannot be found by
	 * id.
	 */
	public void addTag(Tag tag)
	{
		this.tags.add(tag);
		tagsByPath.put(tag.path + "." + tag.type, tag);
		tag.index = tagCounter;
		tagCounter++;
	}

	/**
	 * A ScriptID whose text is already registered is ignored and its index is left unchanged.
	 * Callers needing the index should read the registered object from byString.
	 */
	public void addScript(ScriptID script)
	{
		if (this.byString.get(script.script) == null)
		{
			this.scriptIDs.add(script);
			this.byString.put(script.script, script);
			script.index = scriptCounter;
			scriptCounter++;
		}
	}

	/**
	 * One tag entry. Its type and path form its lookup key, and MapExtract.addTag assigns its
	 * index.
	 */
	public static class Tag
	{
		public String type;
		public String type2, type3;
		public int index;
		public String path;
		public MapExtract.Meta meta;
		public String rawType;
		public TagInstance newTag;

		public Tag(String type, String path)
		{
			// Every constructor starts rawType as an empty string rather than null.
			this.rawType = "";
			this.type = type;
			this.path = path;
		}

		public Tag(String type, String type2, String type3, String path)
		{
			this.rawType = "";
			this.type = type;
			this.type2 = type2;
			this.type3 = type3;
			this.path = path;
		}

		/**
		 * Leaves path null, which addTag turns into the key "null.<type>".
		 */
		public Tag(String type)
		{
			this.rawType = "";
			this.type = type;
		}

		public void setMeta(MapExtract.Meta meta)
		{
			this.meta = meta;
		}
	}

	/**
	 * Records where a tag's metadata sits and how large it is, plus any bytes appended in
	 * extraData and the pointers found in it.
	 */
	public static class Meta
	{
		public long offset;

		public int metaSize;

		public long magic;
		public ByteArrayOutputStream extraData = new ByteArrayOutputStream();

		public List<MapExtract.Pointer> pointers = new ArrayList<MapExtract.Pointer>();
		public File source;

		public Meta(long offset, int metaSize, long magic)
		{
			this.offset = offset;
			this.metaSize = metaSize;
			this.magic = magic;
		}

		public int getPointersSize()
		{
			// Counts 10 bytes per pointer, so 3 pointers give 30.
			return this.pointers.size() * 10;
		}

		public int getPointerCount()
		{
			return this.pointers.size();
		}

		public int getMetaSize()
		{
			// Adds the bytes appended to extraData to the recorded body size.
			return this.metaSize + this.extraData.size();
		}

		public int getTotalSizeWithHeader()
		{
			// Adds 8 header bytes. With metaSize 100, 20 extra bytes and 3 pointers, the result is
			// 100 + 20 + 30 + 8 = 158.
			return getTotalSize() + 8;
		}

		public int getTotalSize()
		{
			return getMetaSize() + getPointersSize();
		}
	}

	/**
	 * Holds a location inside a meta block, a kind taken from the constants below, and the pointer
	 * value itself.
	 */
	public static class Pointer
	{
		public static final short TAGID = 0;
		public static final short TAGDEP = 1;
		public static final short SCRIPT = 2;
		public static final short RAW = 3;
		public static final short REFLEXIVE = 4;
		public int offset;
		public short type;
		public int pointer;

		public Pointer(int offset, short type, int pointer)
		{
			this.offset = offset;
			this.type = type;
			this.pointer = pointer;
		}

	}

	/**
	 * Adds a chunk count, a chunk size and a description. The constructor's first argument becomes
	 * the inherited offset.
	 */
	public static class ReflexivePointer extends MapExtract.Pointer
	{
		public int chunkCount;
		public int chunkSize;
		public String des;

		public File source;

		public ReflexivePointer(int metapointer, short type, int pointer, String des, int chunkCount, int chunkSize)
		{
			super(metapointer, type, pointer);

			this.des = des;
			this.chunkCount = chunkCount;
			this.chunkSize = chunkSize;
		}

	}

	/**
	 * Describes a block of size bytes at offset in raf. The constructor does not set newOffset.
	 */
	public static class RawTransfer
	{
		public RandomAccessFileSP raf;
		public long offset, newOffset;
		public int size;
		int rawType;
		public File file;

		public RawTransfer(RandomAccessFileSP raf, long offset, int size, int rawType)
		{
			this.raf = raf;
			this.offset = offset;
			this.size = size;
			this.rawType = rawType;
		}

	}

	/**
	 * Holds one raw data block. RawType takes one of the codes below, which getTypeToString turns
	 * into a short name.
	 */
	public static class Raw
	{
		public final static int HALO2_BITMRRAW = 0;
		public final static int HALO2_MODE1RAW = 1;
		public final static int HALO2_MODE2RAW = 2;
		public final static int HALO2_JMADRAW = 3;
		public final static int HALO2_DECRRAW = 4;
		public final static int HALO2_PRTMRAW = 5;
		public final static int HALO2_WEATRAW = 6;
		public final static int HALO2_SND1RAW = 7;
		public final static int HALO2_SND2RAW = 8;
		public final static int HALO2_BSP1RAW = 9;
		public final static int HALO2_BSP2RAW = 10;
		public final static int HALO2_BSP3RAW = 11;
		public final static int HALO2_BSP4RAW = 12;
		public final static int HALO2_LTMPRAW = 13;

		public long offset;
		public int size;
		public int mapType;
		public int RawType;
		public long InOffset;
		public File inFile, source;
		public short paddingSize;
		String tagOwner;

		public Raw(long offset, int size, int mapType, int RawType, String tag)
		{
			this.offset = offset;
			this.size = size;
			this.mapType = mapType;
			this.RawType = RawType;
			tagOwner = tag;
		}

		public Raw(long offset)
		{
			this.offset = offset;
		}

		/**
		 * Returns null for any code outside 0 to 13.
		 */
		public static String getTypeToString(int type)
		{
			String result = null;

			switch (type)
			{
				case HALO2_BITMRRAW:
					result = "bitm";
					break;

				case HALO2_MODE1RAW:
					result = "mode1";
					break;

				case HALO2_MODE2RAW:
					result = "mode2";
					break;

				case HALO2_JMADRAW:
					result = "jmad";
					break;

				case HALO2_DECRRAW:
					result = "DECR";
					break;

				case HALO2_PRTMRAW:
					result = "PRTM";
					break;

				case HALO2_WEATRAW:
					result = "weat";
					break;

				case HALO2_SND1RAW:
					result = "snd1";
					break;

				case HALO2_SND2RAW:
					result = "snd2";
					break;

				case HALO2_BSP1RAW:
					result = "bsp1";
					break;

				case HALO2_BSP2RAW:
					result = "bsp2";
					break;
				case HALO2_BSP3RAW:
					result = "bsp3";
					break;
				case HALO2_BSP4RAW:
					result = "bsp4";
					break;
				case HALO2_LTMPRAW:
					result = "ltmp";
					break;
			}
			return result;
		}

		/**
		 * Sets mapType to 0 and leaves tagOwner null.
		 */
		public Raw(long offset, int size, int RawType)
		{
			this.offset = offset;
			this.size = size;
			this.mapType = 0;
			this.RawType = RawType;
		}

		public int getPadding()
		{
			// Delegates to Map.paddingSizeGenerator, passing the block size and 512.
			return com.dalrolin.halo.skeleton.Map.paddingSizeGenerator(this.size, 512);
		}
	}

	public static class ScriptID
	{
		/**
		 * addScript sets index. Nothing here sets newindex.
		 */
		public int index, newindex;

		public String script;

		public ScriptID(String script)
		{
			this.script = script;
		}
	}
}
