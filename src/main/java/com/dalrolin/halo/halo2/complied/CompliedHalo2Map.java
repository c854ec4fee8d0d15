/*
 * Opens a map file for reading and in-place editing. The constructor loads the header, tag store
 * and raw handler, sets the offset, magic and size of the sbsp and ltmp tags from a table in the
 * first scnr tag, and registers the script-ID and unicode tables. doScan and its key, option and
 * name helpers let an editor find tag IDs, type-plus-ID pairs, script IDs and count/pointer pairs
 * inside data containers. exportMapExtract walks a tag through its plugin layout with getList to
 * gather meta bytes, referenced tags, scripts and raw blocks into a MapExtract. importMapExtract
 * writes such an extract back, and peformReflexiveChange with getChunk and layChunk adds chunks to
 * a reflexive. Most of these share the single raf handle and its one buffer window, so each sets
 * the window it reads from before reading.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.ChunkHandler;
import com.dalrolin.DalroLin;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.extractAndImport.MapExtractListener;
import com.dalrolin.halo.extractAndImport.MapInjectListener;
import com.dalrolin.halo.halo2.Halo2Map;
import com.dalrolin.halo.skeleton.CompliedMap;
import com.dalrolin.halo.skeleton.ScanFind;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.PluginContainer;

import io.CompliedMetaDataContainer;
import io.CompliedReflexiveDataContainer;
import io.DataContainer;
import io.MetaDataContainer;
import io.MetaSever;
import io.RandomAccessBuffer;
import io.ReflexiveDataContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * peformReflexiveChange and importMapExtract change the file bytes and the in-memory tag offsets,
 * sizes and header fields together. Changing one without the other leaves later offset arithmetic
 * reading the wrong bytes.
 */
public class CompliedHalo2Map extends Halo2Map implements CompliedMap {
	/**
	 * Opened read-write in little-endian order. raf.buffer loads one window whose getBuffed reads
	 * are relative to the window start (fixSBSP reads 528 within the scnr window). Each buffer
	 * call replaces the previous window, so a method must buffer what it reads right before
	 * reading it.
	 */
	public RandomAccessFileSP raf;

	// Containers
	public CompliedHalo2MapHeader mapHeader;
	/**
	 * Built by the constructor; fixSBSP then overwrites the offset, magic and size fields of its
	 * sbsp and ltmp entries in place.
	 */
	public CompliedHalo2TagStore tagStore;
	/**
	 * Created only after fixSBSP has run; importMapExtract hands it the extract's raw blocks in
	 * its raw step.
	 */
	public CompliedHalo2RawHandler rawMap;

	// Difintions
	public static final int ID = 1;
	/**
	 * Scan types are bit flags (ID 1, SCRIPT 2, DEPEND 4, REFLEXIVE 8). doScan tests them with &,
	 * so a caller can OR them, e.g. 5 scans lone IDs and depends in one pass. saveScanValue,
	 * getKeys and the name methods compare a single value instead.
	 */
	public static final int SCRIPT = 2;
	public static final int DEPEND = 4;
	public static final int REFLEXIVE = 8;
	/**
	 * Key indexes: slot 0 holds the tag category and slot 1 the tag in FoundDepend.getKeyValues,
	 * in saveScanValue's newKeys and in the order getOptions asks for them.
	 */
	public static final int DEPEND_KEY_TYPE = 0;
	public static final int DEPEND_KEY_ID = 1;
	public static final int SCRIPT_KEY = 0;
	public static final int REFLEXIVE_POINTER_KEY = 0;
	/**
	 * getKeys returns these shared arrays themselves, so a caller that writes into a returned
	 * array changes it for every later call.
	 */
	public static final int[] DEPEND_KEYS = new int[] { DEPEND_KEY_TYPE, DEPEND_KEY_ID };
	public static final int[] SCRIPT_KEYS = new int[] { SCRIPT_KEY };
	public static final int[] REFLEXIVE_KEYS = new int[] { REFLEXIVE_POINTER_KEY };

	/**
	 * Read by doScan, getNull, buildChunk and both extract walks. importMapExtract appends to it
	 * and then writes it back with syncMemoryWithMapFile.
	 */
	public ScriptIDTable scriptIDTable;
	public UnicodeTableSP unicodeTables;

	/**
	 * Order matters: the header is read first, then tagStore, and fixSBSP needs tagStore because
	 * it looks up the first scnr tag and the sbsp and ltmp tags by ID. Any exception from these
	 * steps escapes the constructor, including fixSBSP not finding an sbsp tag.
	 */
	public CompliedHalo2Map(File file) throws Exception {
		super(file);
		raf = new RandomAccessFileSP(file, "rw");
		// Must be set before the header is parsed, since every multi-byte read and write through
		// raf depends on it.
		raf.setByteOrder(ByteOrder.LITTLE_ENDIAN);

		// Complied Map Header
		mapHeader = new CompliedHalo2MapHeader(this);

		tagStore = new CompliedHalo2TagStore(this);
		fixSBSP();

		rawMap = new CompliedHalo2RawHandler(this);

		// Create Script ID Table
		scriptIDTable = new ScriptIDTable(this);
		addMapExtra(scriptIDTable);
		unicodeTables = new UnicodeTableSP(this);
		addMapExtra(unicodeTables);

		Checker.checkMap(this);
	}

	/**
	 * Builds a DecompliedTag of the tag's type and path with one DecompliedReflexive per reflexive
	 * in the type's plugin, in plugin order. A type with no entry in the plugin map yields a null
	 * plugin, and getReflexives then throws NullPointerException.
	 */
	public DecompliedTag decomplieTag(TagInstance tag) throws Exception {
		// Create Return Instance
		DecompliedTag decompliedTag = new DecompliedTag(tag.type, tag.path);

		// Create the Meta Buffer
		raf.buffer(tag.getOffset(), tag.getFullMetaSize());

		// Create Find Next List
		HashMap<String, Plugin> plugins = PluginContainer.halo2ReflexiveMap;
		Plugin plugin = plugins.get(tag.type);

		// Prepare the List
		ArrayList<Plugin.Reflexive> reflexives = plugin.getReflexives();
		// The array length matches the plugin's reflexive list, so index i pairs with
		// reflexives.get(i).
		decompliedTag.decompliedReflexives = new DecompliedReflexive[reflexives.size()];

		// Create New List Of Uniced
		for (int i = 0; i < reflexives.size(); i++) {
			decompliedTag.decompliedReflexives[i] = new DecompliedReflexive(reflexives.get(i));
		}
		return decompliedTag;
	}

	/**
	 * For each reflexive of the chunk, reads the count at the reflexive's offset in sp and the
	 * pointer 4 bytes later. The pointer becomes a file position when the tag's magic is
	 * subtracted.
	 */
	public static void decomplieChunk(CompliedHalo2TagInstance tag, RandomAccessFileSP raf, RandomAccessBuffer mainTag, RandomAccessBuffer sp, DecompliedChunk chunk) {
		for (int i = 0; i < chunk.decompliedReflexives.length; i++) {
			int chunkCount = sp.readInt(chunk.decompliedReflexives[i].reflexive.offset);
			long pointer = sp.readUInt((chunk.decompliedReflexives[i].reflexive.offset + 4)) - tag.getMagic();

			// make sure chunk is in meta space
			if (pointer > 0 && chunkCount > 0 && pointer - tag.getOffset() > 0 && pointer - tag.getOffset() < tag.getOffset() + tag.getFullMetaSize()) {
				for (int j = 0; j < chunkCount; j++) {
					DecompliedChunk temp = new DecompliedChunk();
					// Chunk j is read from mainTag at the pointer's distance from the tag start
					// plus j chunk sizes. For example, a pointer 0x80 past the tag start with
					// 16-byte chunks puts chunk 2 at 0xA0.
					temp.data = mainTag.readBytes((int) (pointer - tag.getOffset()) + (j * chunk.decompliedReflexives[i].reflexive.chunkSize), chunk.decompliedReflexives[i].reflexive.chunkSize);
				}
			}
		}
	}

	public void compliedTag(DecompliedTag decompliedTag, TagInstance oldTag) throws Exception {
		// Calculate the space needed
		decompliedTag.spaceNeeded();

	}
	
	/**
	 * Reads the structure table from the first scnr tag and writes each entry's offset, magic and
	 * size onto the matching sbsp tag. When the entry names an ltmp tag, that tag's share is split
	 * off. It throws when an entry's sbsp ID is not in the store, after the earlier entries have
	 * already been applied.
	 */
	public void fixSBSP() throws Exception {
		// Field positions within one 68-byte table entry.
		int offsetOffset = 0;
		int offsetSize = 4;
		int offsetMagic = 8;
		int offsetID = 20;
		int offsetLTMPID = 28;

		// Only the first scnr tag is read. A map with no scnr category gets null from
		// getTagCategory, and this call throws.
		CompliedHalo2TagInstance scnrTag = (CompliedHalo2TagInstance) tagStore.getTagCategory("scnr").getTag(0);
		// Buffers the first 992 bytes of the scnr meta, which covers the count at 528 and the
		// pointer at 532.
		raf.buffer(scnrTag.getOffset(), 992);
		int chunkCount = raf.getBuffedInt(528);
		long pointer = raf.getBuffedUInt(532);
		// Subtracting the scnr tag's magic turns the stored pointer into a file position.
		pointer -= scnrTag.getMagic();

		// Re-buffering replaces the scnr window, so the loop's reads are relative to the table
		// start and entry i begins at 68 * i.
		raf.buffer(pointer, 68 * chunkCount);

		// Loop through and get chunks
		for (int i = 0; i < chunkCount; i++) {
			long offset = raf.getBuffedUInt(((68 * i) + offsetOffset));
			int size = raf.getBuffedInt(((68 * i) + offsetSize));
			long magic = raf.getBuffedUInt(((68 * i) + offsetMagic));
			long id = raf.getBuffedUInt(((68 * i) + offsetID));
			long ltmpID = raf.getBuffedUInt(((68 * i) + offsetLTMPID));
			// trueMagic is the entry's magic field minus its offset field, and fakeOffset = offset
			// + trueMagic comes out equal to the magic field. For example, offset 0x1000 and magic
			// 0x5000 give trueMagic 0x4000 and fakeOffset 0x5000.
			long trueMagic = magic - offset;
			long fakeOffset = offset + trueMagic;

			// get tag
			CompliedHalo2TagInstance sbspTag = getTagStore().getTagInstanceByID(id);
			CompliedHalo2TagInstance ltmpTag = getTagStore().getTagInstanceByID(ltmpID);

			// Set Values
			if (sbspTag != null) {
				// The sbsp meta is taken to start 16 bytes past fakeOffset, and headerSize is set
				// to the whole entry size.
				sbspTag.offset = fakeOffset + 16L;
				sbspTag.magic = trueMagic;
				sbspTag.size = size;
				sbspTag.headerSize = size;
				if (ltmpTag != null) {
					// This read is not buffered: it goes straight to the file at the entry's
					// offset field plus 8, outside the table window.
					ltmpTag.offset = raf.getUInt(offset + 8);
					ltmpTag.magic = trueMagic;
					// The ltmp tag gets the tail from its own offset to the sbsp end, and the sbsp
					// tag keeps the rest. For example, an sbsp at 0x5010 of size 0x3000 ends at
					// 0x8010, so an ltmp at 0x7000 gets 0x1010 and the sbsp size drops to 0x1FF0.
					ltmpTag.size = (int) (sbspTag.offset + sbspTag.size - ltmpTag.offset);
					sbspTag.size -= ltmpTag.size;
				}
			} else {
				throw new Exception("Could not fix Offset of SBSP Tag with ID " + Long.toHexString(id));
			}
		}
		// Drops the table window so later callers do not read it by mistake.
		raf.killBuffer();
	}

	@Override
	public CompliedHalo2MapHeader getMapHeader() {
		return mapHeader;
	}

	@Override
	public CompliedHalo2TagStore getTagStore() {
		return tagStore;
	}

	@Override
	public CompliedHalo2RawHandler getRawMap() {
		return rawMap;
	}

	/**
	 * Prints the tag's path and offsets, then wraps the tag in a CompliedMetaDataContainer. A tag
	 * of another class fails the cast with ClassCastException.
	 */
	@Override
	public MetaDataContainer openMetaDataContainer(TagInstance tag, boolean raw) throws Exception {
		System.out.println(tag.getFullPath() + tag.offset + "  " + tag.getOffset());
		return new CompliedMetaDataContainer((CompliedHalo2TagInstance) tag, raw);
	}

	/**
	 * Returns the container for a reflexive's chunk array. It reuses one the metaSever already has
	 * at that file position, and returns null when the count is not positive or the true pointer
	 * is negative. reflexiveID must be a Long holding the pointer as stored in the tag.
	 */
	@Override
	public ReflexiveDataContainer getReflexiveContainer(TagInstance tag, IndexedReflexive reflexive, Object reflexiveID, int chunkCount, boolean raw) throws Exception {
		// A reflexiveID that is not a Long fails here with ClassCastException, and a null one
		// throws NullPointerException on unboxing.
		long pointer = (Long) reflexiveID;
		pointer -= ((CompliedHalo2TagInstance) tag).getMagic();
		if(chunkCount > 0 && pointer >= 0) {
			// Attempt to find ower tag
			CompliedReflexiveDataContainer container = (CompliedReflexiveDataContainer) metaSever.getDataContainer(raf, pointer);
			if (container == null) {
				TagInstance tagOwner = null;
				// This tag is credited only when the whole array fits inside its meta. For
				// example, 3 chunks of 24 bytes at 0x1000 end at 0x1048, inside a tag at 0x0F00 of
				// size 0x200 that ends at 0x1100. Otherwise the tag store picks the owner from the
				// position and byte length.
				if (pointer >= tag.getOffset() && (reflexive.reflexive.chunkSize * chunkCount) + pointer <= tag.getOffset() + tag.getFullMetaSize()) {
					tagOwner = tag;
				} else {
					tagOwner = tagStore.getTagOwner(pointer, reflexive.reflexive.chunkSize * chunkCount);
				}

				container = new CompliedReflexiveDataContainer(tagOwner, reflexive, raf, pointer, (chunkCount * reflexive.reflexive.chunkSize), raw);
			}
			// Reused containers are registered too, so one container can sit under several tags.
			// This tag's entry in tagDataContainersByTag is used without a check, so it must exist
			// before this call.
			metaSever.tagDataContainersByTag.get(tag).addDataContainer(container);
			return container;
		}
		return null;
	}

	/**
	 * Walks the container in aligned 4-byte steps. For each flag set in scanType, it tests the
	 * word at i, and for DEPEND and REFLEXIVE also the word before it, so one word can yield
	 * several finds. Finds come back in position order, and within one position in the order ID,
	 * DEPEND, SCRIPT, REFLEXIVE.
	 */
	@Override
	public Object[] doScan(int scanType, DataContainer dataContainer, TagInstance owner) throws Exception {
		CompliedHalo2TagInstance ownerc = (CompliedHalo2TagInstance) owner;

		ArrayList<Object> found = new ArrayList<Object>();
		int size = dataContainer.size;
		for (int i = 0; i < size; i += 4) {
			// Stops before a tail of fewer than 4 bytes; e.g. size 10 scans i = 0 and 4 and breaks
			// at 8.
			if (size - i < 4) {
				break;
			}

			// Lone ID
			if ((scanType & ID) == ID) {
				// Any word equal to a known tag ID counts as a lone ID, whatever the bytes around
				// it.
				long id = (long) dataContainer.readValue(i, DataContainer.UINT, false);
				TagInstance tag = getTagStore().getTagInstanceByID(id);
				if (tag != null) {
					FoundDepend depend = new FoundDepend(dataContainer.offset + i, i, tag, false);
					found.add(depend);
				}
			}

			// Depend
			if ((scanType & DEPEND) == DEPEND) {
				// A depend is a 4-byte type string followed by an ID, so it needs a word before i
				// and is reported at i - 4. The ID must belong to that type's category, which is
				// stricter than the lone-ID test.
				if (i - 4 >= 0) {

					long id = (long) dataContainer.readValue(i, DataContainer.UINT, false);
					String type = (String) dataContainer.readValue(i - 4, DataContainer.makeType(DataContainer.STRINGR, (short) 4), false);
					TagCategory cate = getTagStore().getTagCategory(type);
					if (cate != null) {
						TagInstance tag = cate.getTagById(id);
						if (tag != null) {
							FoundDepend depend = new FoundDepend(dataContainer.offset + i - 4, i - 4, tag, true);
							found.add(depend);
						}
					}
				}
			}

			// Script ID
			if ((scanType & SCRIPT) == SCRIPT) {
				byte[] data = (byte[]) dataContainer.readValue(i, DataContainer.makeType(DataContainer.BYTEARRAY, (short) 4), false);
				ScriptIDTable.ScriptIDInstance scriptID = scriptIDTable.getScriptID(data);
				// getNull gives the table's first entry as the script null value, so words that
				// resolve to it are not reported.
				if (scriptID != null && !scriptID.equals(getNull(SCRIPT, SCRIPT_KEY))) {
					FoundScriptID founds = new FoundScriptID(dataContainer.offset + i, i, scriptID);
					found.add(founds);
				}

			}

			if ((scanType & REFLEXIVE) == REFLEXIVE) {
				if (i - 4 >= 0) {

					long pointer = (long) dataContainer.readValue(i, DataContainer.UINT, false);
					int chunkCount = (int) dataContainer.readValue(i - 4, DataContainer.INT, false);
					// The range test below uses the owner tag's magic, while the stored Reflexive
					// gets the header's tag magic for its own getTruePointer.
					long truePointer = pointer - ownerc.getMagic();

					// Any count above zero passes when the true pointer lies inside the file. For
					// example, count 2 with a stored pointer equal to the owner magic plus 0x4000
					// passes in a file longer than 0x4000 bytes.
					if (truePointer >= 0 && truePointer < raf.length() && chunkCount > 0) {
						FoundReflexive foundReflexive = new FoundReflexive(ownerc, dataContainer.offset + i - 4, i - 4, new Reflexive(chunkCount, pointer, mapHeader.getTagMagic()));
						found.add(foundReflexive);

					}
				}
			}
		}
		return found.toArray();
	}

	/**
	 * Writes back only when scanType equals ID exactly; any other value, including combined flags,
	 * returns without writing. The ID slot of newKeys holds either the null marker, which is
	 * written as -1, or a TagInstance, whose id is written at the find's container offset.
	 */
	@Override
	public void saveScanValue(int scanType, DataContainer dataContainer, ScanFind object, Object[] newKeys) throws Exception {
		if (scanType == ID) {
			FoundDepend found = (FoundDepend) object;
			if(newKeys[DEPEND_KEY_ID].equals(getNull(scanType, DEPEND_KEY_ID))) {
				dataContainer.writeValue(found.offset, DataContainer.UINT, Integer.valueOf(-1), "Swap ID to NULL");
			} else {
				// A slot that is neither the marker nor a TagInstance fails this cast with
				// ClassCastException.
				dataContainer.writeValue(found.offset, DataContainer.UINT, ((TagInstance) newKeys[DEPEND_KEY_ID]).id, "Swap ID");
			}
		}
	}

	/**
	 * Listed in flag order, matching the bit values 1, 2, 4 and 8.
	 */
	@Override
	public int[] getAvailableScanTypes() {
		return (new int[] { ID, SCRIPT, DEPEND, REFLEXIVE });
	}

	/**
	 * ID and DEPEND share the same two key names, SCRIPT and REFLEXIVE have one each, and any
	 * other type or key gives null.
	 */
	@Override
	public String getKeyName(int scanType, int key) {
		switch (scanType) {
		case ID:
			switch (key) {
			case DEPEND_KEY_ID:
				return "Tag ID";
			case DEPEND_KEY_TYPE:
				return "Tag Type";
			}
			return null;
		case SCRIPT:
			switch (key) {
			case SCRIPT_KEY:
				return "Script ID";
			}
			return null;
		case DEPEND:
			switch (key) {
			case DEPEND_KEY_ID:
				return "Tag ID";
			case DEPEND_KEY_TYPE:
				return "Tag Type";
			}
			return null;
		case REFLEXIVE:
			switch (key) {
			case REFLEXIVE_POINTER_KEY:
				return "Reflexive Pointer";
			}
			return null;
		}
		return null;
	}

	/**
	 * The result's length is the number of choice levels getOptions walks for that type: two for
	 * ID and DEPEND (category, then tag) and one each for the others.
	 */
	@Override
	public int[] getKeys(int scanType) {
		switch (scanType) {
		case ID:
			return DEPEND_KEYS;
		case SCRIPT:
			return SCRIPT_KEYS;
		case DEPEND:
			return DEPEND_KEYS;
		case REFLEXIVE:
			return REFLEXIVE_KEYS;
		default:
			return null;
		}
	}

	/**
	 * Returns the value that means no reference for each key. That is the string "<NULL>" for the
	 * tag type and tag ID keys, the script table's first entry for SCRIPT and for other keys of ID
	 * and DEPEND, and null for REFLEXIVE and unknown types. Callers compare with equals.
	 */
	@Override
	public Object getNull(int scanType, int key) {
		switch (scanType) {
		case ID:
			switch (key) {
			case DEPEND_KEY_ID:
				return "<NULL>";
			case DEPEND_KEY_TYPE:
				return "<NULL>";
			default:
				// Reached only for keys other than 0 and 1, which getKeys never lists for this
				// type.
				return scriptIDTable.scriptIDs.get(0);
			}
		case SCRIPT:
			return scriptIDTable.scriptIDs.get(0);
		case DEPEND:
			switch (key) {
			case DEPEND_KEY_ID:
				return "<NULL>";
			case DEPEND_KEY_TYPE:
				return "<NULL>";
			default:
				return scriptIDTable.scriptIDs.get(0);
			}
		}
		return null;
	}

	/**
	 * Gives the choices for the next key from the keys chosen so far: the tag categories when none
	 * is chosen, and that category's tags once a category is chosen.
	 */
	@Override
	public Object[] getOptions(int scanType, Object keys[]) {
		Object[] temp;
		switch (scanType) {
		case ID:
			switch (keys.length) {
			case 0:
				temp = tagStore.getTagCategorys();
				Object[] options = new Object[temp.length + 1];
				for (int i = 0; i < temp.length; i++)
					options[i] = temp[i];
				options[options.length - 1] = getNull(scanType, 0);
				return tagStore.getTagCategorys();
			case 1:
				// A null or "<NULL>" category falls through to the default case and yields no
				// options, as does a keys array of two or more.
				if (keys[0] != null && !keys[0].equals(getNull(scanType, DEPEND_KEY_TYPE))) {
					TagCategory cate = (TagCategory) keys[0];
					return cate.getTags();
				}
			default:
				return new Object[] {};
			}
		case SCRIPT:
			// Script choices are the whole table, whatever keys are given.
			return scriptIDTable.getScripts();
		case DEPEND:
			switch (keys.length) {
			case 0:
				temp = tagStore.getTagCategorys();
				Object[] options = new Object[temp.length + 1];
				for (int i = 0; i < temp.length; i++)
					options[i] = temp[i];
				options[options.length - 1] = getNull(scanType, 0);
				return tagStore.getTagCategorys();
			case 1:
				if (keys[0] != null && !keys[0].equals(getNull(scanType, DEPEND_KEY_TYPE))) {
					TagCategory cate = (TagCategory) keys[0];
					return cate.getTags();
				}
			default:
				return new Object[] {};
			}
		case REFLEXIVE:
			// Reflexive finds have no keys, so there is nothing to choose.
			return new Object[] {};
		default:
			return new Object[] {};
		}
	}

	/**
	 * Combined flags and unknown values give null.
	 */
	@Override
	public String getScanName(int scanType) {
		switch (scanType) {
		case ID:
			return "Lone ID";
		case DEPEND:
			return "Depend";
		case SCRIPT:
			return "Script ID";
		case REFLEXIVE:
			return "Reflexive";
		}
		return null;
	}

	/**
	 * One tag reference found by doScan. rawOffset is the absolute position (container offset plus
	 * offset), and offset is relative to the container. With depend set, both point at the type
	 * word of a type-plus-ID pair; otherwise they point at a lone ID word.
	 */
	public static class FoundDepend implements ScanFind {
		public long rawOffset;
		public int offset;
		public TagInstance tag;
		public boolean depend;

		public FoundDepend(long rawOffset, int offset, TagInstance tag, boolean depend) {
			this.rawOffset = rawOffset;
			this.offset = offset;
			this.tag = tag;
			this.depend = depend;
		}

		@Override
		public String toString() {
			String temp = "";
			if (depend) {
				temp = "Dependice";
			} else {
				temp = "LoneID";
			}
			return temp + " { " + rawOffset + " | " + offset + " } " + tag.getType() + " : " + tag.getPath();
		}

		/**
		 * Returns the current keys as [category, tag] in DEPEND_KEYS order, the same shape
		 * saveScanValue expects in newKeys.
		 */
		public Object[] getKeyValues() {
			Object[] keyValues = new Object[2];
			keyValues[DEPEND_KEY_TYPE] = tag.map.getTagStore().getTagCategory(tag.type);
			keyValues[DEPEND_KEY_ID] = tag;
			return keyValues;
		}
	}

	/**
	 * A script-ID word found by doScan, with the same absolute and container-relative offsets as
	 * FoundDepend. Its single key is the ScriptIDInstance.
	 */
	public static class FoundScriptID implements ScanFind {
		public long rawOffset;
		public int offset;
		public ScriptIDTable.ScriptIDInstance scriptID;

		public FoundScriptID(long rawOffset, int offset, ScriptIDTable.ScriptIDInstance scriptID) {
			this.rawOffset = rawOffset;
			this.offset = offset;
			this.scriptID = scriptID;
		}

		@Override
		public String toString() {
			return "ScriptID { " + rawOffset + " | " + offset + " } " + scriptID.index + " : " + scriptID.string;
		}

		public Object[] getKeyValues() {
			Object[] keyValues = new Object[1];
			keyValues[SCRIPT_KEY] = scriptID;
			return keyValues;
		}
	}

	/**
	 * A count/pointer pair found by doScan, where offset points at the count word. The constructor
	 * also finds pointerTag, the tag whose meta the pointer lands in.
	 */
	public static class FoundReflexive implements ScanFind, Comparable {

		public long containerOffset;
		public int offset;
		public Reflexive reflexive;
		public CompliedHalo2TagInstance owner;
		public CompliedHalo2TagInstance pointerTag;

		int chunkSize = -1;

		public FoundReflexive(CompliedHalo2TagInstance tag, long containerOffset, int offset, Reflexive reflexive) {
			this.containerOffset = containerOffset;
			this.offset = offset;
			this.reflexive = reflexive;

			// A target counts as inside the owner only when it is strictly after the owner's first
			// byte and before its end; then pointerTag is the owner. Otherwise tags are tried in
			// index order, and the first whose meta strictly contains the target wins. A target at
			// some tag's exact first byte is not matched to that tag, which can leave pointerTag
			// null; toString has a branch for that.
			this.owner = tag;

			// Determine what tag pointer pointers too
			if (owner.getOffset() >= reflexive.getTruePointer() || owner.getOffset() + owner.getFullMetaSize() <= reflexive.getTruePointer()) {
				TagStore tagStore = tag.getMap().getTagStore();
				for (int i = 0; i < tagStore.getTagCount(); i++) {
					CompliedHalo2TagInstance temp = (CompliedHalo2TagInstance) tagStore.getTagInstance(i);
					if (temp.getOffset() < reflexive.getTruePointer() && temp.getOffset() + temp.getFullMetaSize() > reflexive.getTruePointer()) {
						pointerTag = temp;
						break;
					}
				}
			} else {
				pointerTag = owner;
			}

		}

		/**
		 * Absolute file position of the count word.
		 */
		public long getRawOffset() {
			return containerOffset + offset;
		}

		/**
		 * Distance from pointerTag's first byte to the target. It needs a non-null pointerTag.
		 */
		public int getPointerFromTagStart() {
			return (int) (reflexive.getTruePointer() - pointerTag.getOffset());
		}

		/**
		 * True when the target lies in the owner's own meta.
		 */
		public boolean isInterflexive() {
			if (pointerTag == owner) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			if (isInterflexive()) {
				return "InterReflexive { " + getRawOffset() + " | " + offset + " } Chunk Count [" + reflexive.chunkCount + "]  >> " + reflexive.getTruePointer() + " | " + getPointerFromTagStart();
			} else {
				if (pointerTag != null) {
					return "Reflexive { " + getRawOffset() + " | " + offset + " } Chunk Count [" + reflexive.chunkCount + "]  >> " + reflexive.getTruePointer() + " | Tag " + pointerTag.getFullPath() + " " + getPointerFromTagStart();
				} else {
					return "Reflexive { " + getRawOffset() + " | " + offset + " } Chunk Count [" + reflexive.chunkCount + "]  >> " + reflexive.getTruePointer();
				}
			}
		}

		public Object[] getKeyValues() {
			return new Object[] {};
		}

		/**
		 * Orders finds ascending by stored pointer, using the difference of the two pointers cast
		 * to int.
		 */
		public int compareTo(Object other) {
			return (int) (this.reflexive.pointer - ((FoundReflexive) other).reflexive.pointer);

		}
	}

	/**
	 * A count and a stored pointer, with the magic that turns the pointer into a file position.
	 * getTruePointer returns pointer minus magic, e.g. 0x80001234 with magic 0x80000000 gives
	 * 0x1234.
	 */
	public static class Reflexive {
		int chunkCount;
		long pointer;
		long magic;

		public Reflexive(int chunkCount, long pointer, long magic) {
			this.chunkCount = chunkCount;
			this.pointer = pointer;
			this.magic = magic;
		}

		public long getTruePointer() {
			return pointer - magic;
		}
	}

	@Override
	public void fixMap(Object resource, long offset, int shiftSize) {

	}

	/**
	 * Builds a MapExtract of one tag, plus every tag it references when recursive is set. It
	 * buffers everything from the end of the index to the end of the file once and walks the tag
	 * with getList at level 0. Failures go to listener.error instead of being thrown, and
	 * listener.complete always gets the elapsed milliseconds, so the returned extract may be
	 * partial.
	 */
	@Override
	public MapExtract exportMapExtract(TagInstance c, boolean recursive, boolean raw, MapExtractListener listener) {
		CompliedHalo2TagInstance tag = (CompliedHalo2TagInstance) c;
		CompliedHalo2MapHeader mapHeader = getMapHeader();

		long start = System.currentTimeMillis();
		MapExtract mapExtract = new MapExtract(raf, getMapHeader().getVersion());
		// the offsets are taken now, so the import applies only the file's later shifts to them
		mapExtract.offsetTimeStamp = start;

		// Meta begins right after the index. The rest of the file is buffered once, and getList
		// reads positions relative to bufferStart.
		long bufferStart = mapHeader.indexOffset + mapHeader.indexSize;

		// Scan the Map
		try {
			// The window length is cast to int. If buffering fails, the failure is reported and
			// the scan still runs against whatever window raf then has.
			raf.buffer(bufferStart, (int) (raf.length() - bufferStart));
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.error("Failed to Buffer Meta Data section", ex);
		}

		// Create Find Next List
		HashMap<String, Plugin> plugins = PluginContainer.halo2ReflexiveMap;

		// The start tag is added first, under its own ID, so a reference back to it found during
		// the walk can find it by ID instead of adding it again.
		MapExtract.Tag startTag = new MapExtract.Tag(tag.getType(), tag.getPath());
		// The meta record holds the file offset, full meta size and magic that the import later
		// reads the tag's bytes with.
		MapExtract.Meta startTagMeta = new MapExtract.Meta(tag.getOffset(),tag.getFullMetaSize(), tag.getMagic());

		startTag.setMeta(startTagMeta);

		mapExtract.addTag(startTag, tag.getId());

		Plugin plugin = plugins.get(c.getType());
		try {
			// pos is the tag's distance from bufferStart, the frame getList reads in; extrapos -1
			// is not read at level 0. A type with no plugin makes plugin.values throw here, and
			// the catch reports it.
			getList(mapExtract, startTag, plugin.values, bufferStart, tag, (int) (tag.getOffset() - bufferStart), -1, 0, raf, listener, recursive);
			listener.tagFound();
			// Reported after the walk, just as getList reports tagFound and metaSize for each tag
			// it adds along the way.
			listener.metaSize(startTag.meta.getMetaSize());
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.error("Failed to While scanning", ex);
		}
		long finish = System.currentTimeMillis();
		listener.complete(finish - start);

		return mapExtract;
	}

	/**
	 * Writes an extract into this map in steps. It resolves the extract's scripts to indexes here,
	 * holds out the last tag and appends the extract's tags in its place with fresh indexes and
	 * IDs, then rebuilds the tables and injects raws. It then grows the file, writes each new meta
	 * with its pointers rewritten, and writes the held-out tag after them with padding. Each step
	 * writes the file as it goes, and any exception is only reported, so a failure leaves the
	 * earlier steps in the file.
	 */
	@Override
	public void importMapExtract(MapExtract mapExtract, boolean recursive, boolean duplicate, String suffix, boolean raw, MapInjectListener listener) {
		long startTime = System.currentTimeMillis();

			try {

				/*
				 * Step 1: Convert the Script ID's Into and Under map form
				 */
				int scriptIDIndexNumber = scriptIDTable.scriptIDs.size();
				// Scripts already in the table keep their index; new ones are appended with
				// consecutive indexes from the current count. For example, with 300 entries and
				// two unknown scripts, the new ones get 300 and 301. newindex is what SCRIPT
				// pointers are rewritten to later.
				for (int i = 0; i < mapExtract.scriptIDs.size(); i++) {
					MapExtract.ScriptID script = mapExtract.scriptIDs.get(i);
					ScriptIDTable.ScriptIDInstance scriptIDThis = scriptIDTable.getScriptID(script.script);
					if (scriptIDThis != null) {
						script.newindex = scriptIDThis.index;
					} else {
						scriptIDThis = new ScriptIDTable.ScriptIDInstance(script.script, scriptIDIndexNumber);
						script.newindex = scriptIDIndexNumber;
						scriptIDTable.addScript(scriptIDThis);
						scriptIDIndexNumber++;
					}
				}

				// Write the SID to memory
				listener.startOperation(MapInjectListener.OPERATION_SCRIPTS, false, -1);
				long startT = System.currentTimeMillis();
				
				// The reported count is the table size after the sync minus the header's
				// scriptReferenceCount as read before it.
				int old = mapHeader.scriptReferenceCount;
				scriptIDTable.syncMemoryWithMapFile();

				long finishTime = System.currentTimeMillis();
				listener.operationComplete(MapInjectListener.OPERATION_SCRIPTS, finishTime - startT, scriptIDTable.scriptIDs.size() - old);

				/*
				 * Step 2 : Get the ugh tag and do some simple setup
				 */
				CompliedHalo2TagInstance lastTag = tagStore.getTagInstance(tagStore.getTagCount() - 1);

				// Meta size header
				long trueMetaStart = raf.createOffset(mapHeader.indexOffset + mapHeader.indexSize, mapHeader.outs).getOffsetUpdated();
				// Both positions go through createOffset(..., mapHeader.outs).getOffsetUpdated(),
				// like every file position written below. oldMetaSize is the meta before the last
				// tag, and oldMetaBlockSize runs from the meta start to the end of the file.
				long lastTagOffset = raf.createOffset(lastTag.getOffset(), mapHeader.outs).getOffsetUpdated();
				int oldMetaSize = (int) (lastTagOffset - trueMetaStart);
				int oldMetaBlockSize = (int) (raf.length() - trueMetaStart);

				// Store the last tag into a tmep file
				File lastTagMeta = File.createTempFile(mapExtract.toString(), "LastTagMeta");
				// The last tag's meta is saved to a temporary file and the tag is removed from the
				// store. The new tags then take its index, ID sequence and offset, and it is
				// written back after them.
				raf.buffer(lastTagOffset, lastTag.getFullMetaSize());
				FileOutputStream out = new FileOutputStream(lastTagMeta);
				out.write(raf.fileBuffer);
				out.close();
				raf.killBuffer();

				tagStore.removeTag(lastTag);

				/*
				 * Step 3: Create and add the tags.
				 */
				int newMetaSize = 0;
				ArrayList<MapExtract.Tag> newTagsME = new ArrayList<MapExtract.Tag>();
				// Counters start from the last tag's values, so the first new tag takes its index
				// and offset.
				int newIndex = lastTag.index; // index number
				long newID = lastTag.id; // The ID number
				long newOffset = lastTag.offset; // SImple offset

				// add one to make new
				int idPart1 = (int) ((newID >> 16) & 0xFFFF);
				int idPart2 = (int) (newID & 0xFFFF);
				// Both 16-bit halves of the ID are incremented, so 0x12340056 becomes 0x12350057.
				// Because of the shift and mask, each half wraps from 0xFFFF to 0. The high half is
				// shifted as a long, so an ID from 0x80000000 up stays unsigned.
				idPart1++;
				idPart2++;
				newID = (((long) idPart1 << 16) & 0xFFFF0000L);
				newID = newID | (idPart2 & 0xFFFF);

				// Both halves keep stepping until the ID is free in the store, so a new ID never
				// repeats one in use.
				TagInstance check = tagStore.getTagInstanceByID(newID);
				while (check != null) {
					idPart1++;
					idPart2++;
					newID = (((long) idPart1 << 16) & 0xFFFF0000L);
					newID = newID | (idPart2 & 0xFFFF);
					check = tagStore.getTagInstanceByID(newID);
				}

				// Create the Tags
				for (int i = 0; i < mapExtract.tags.size(); i++) {
					// Tags are handled in extract order. tag.newTag is set on every path, because
					// TAGID and TAGDEP pointers are later resolved through
					// mapExtract.tags.get(index).newTag.
					MapExtract.Tag tag = mapExtract.tags.get(i);

					// See if a tag exists with the same one
					TagCategory cate = tagStore.getTagCategory(tag.type);

					boolean addTag = true;
					if (cate != null) {
						CompliedHalo2TagInstance inTag = (CompliedHalo2TagInstance) cate.tagsByPath.get(tag.path);
						// This reduces to "duplicate is set, or no tag has this path". On a clash
						// with duplicate set, the suffix is appended until the path is free. On a
						// clash without it, the tag is skipped and references to it go to the
						// map's own tag of that path. A type with no category is always added.
						if (inTag != null && duplicate || inTag == null) {
							while (inTag != null) {
								// Each clash appends the suffix again; e.g. path a with suffix _x
								// tries a_x, then a_x_x.
								tag.path += suffix;
								inTag = (CompliedHalo2TagInstance) cate.tagsByPath.get(tag.path);
							}
						} else {
							addTag = false;
							tag.newTag = inTag;
						}
					}

					if (addTag) {
						// Each new tag sits right after the previous one: the offset grows by its
						// meta size, the same number of bytes written at that place later.
						CompliedHalo2TagInstance inTag = new CompliedHalo2TagInstance(newIndex, this, tag.type, tag.path, newOffset, tag.meta.getMetaSize(), newID, mapHeader.secondaryMagic);

						tag.newTag = inTag;

						tagStore.addTag(inTag);
						newTagsME.add(tag);

						newIndex++;
						newOffset += tag.meta.getMetaSize();

						// The next ID is derived the same way as the first, then checked against
						// the store, which now includes the tag just added.
						idPart1 = (int) ((newID >> 16) & 0xFFFF);
						idPart2 = (int) (newID & 0xFFFF);
						idPart1++;
						idPart2++;
						newID = (((long) idPart1 << 16) & 0xFFFF0000L);
						newID = newID | (idPart2 & 0xFFFF);

						newMetaSize += tag.meta.getMetaSize();
						check = tagStore.getTagInstanceByID(newID);
						while (check != null) {
							idPart1++;
							idPart2++;
							newID = (((long) idPart1 << 16) & 0xFFFF0000L);
							newID = newID | (idPart2 & 0xFFFF);
							check = tagStore.getTagInstanceByID(newID);
						}
					}
				}

				// Repair index
				lastTag.index = newIndex;
				// The held-out tag goes back with the next free index and the offset just past all
				// new metas.
				lastTag.offset = newOffset;
				tagStore.addTag(lastTag);

				// Sizes for the rebuilt meta block: e.g. old meta 0x8000, new metas 0x1800 and a
				// last tag of 0x400 make 0x9C00. Padding is paddingSizeGenerator's result for
				// 0x200 plus another 0x200. shiftSize is how much the new block outgrows the old
				// one, and the file is lengthened by it.
				int newMetaSizeIncludingUGHTag = newMetaSize + lastTag.getFullMetaSize();
				int totalMetaSize = newMetaSizeIncludingUGHTag + oldMetaSize;
				int paddingSize = Halo2Map.paddingSizeGenerator(totalMetaSize, 0x200) + 0x200;
				int totalSizeIncludingPadding = paddingSize + totalMetaSize;
				int shiftSize = totalSizeIncludingPadding - oldMetaBlockSize;

				/*
				 * Step 4 : Write the file table
				 */
				tagStore.rebuildFileTable();
				// The file table and its index are rebuilt from the store, which now holds the new
				// tags and the moved last tag; the file count is also written at 704.
				tagStore.rebuildFileTableIndex();
				mapHeader.fileCount = tagStore.tags.size();
				raf.putInt(704, mapHeader.fileCount);

				/*
				 * Step 5 : Write the raw files and repair offsets
				 */
				listener.startOperation(MapInjectListener.OPERATION_RAW1, false, -1);

				// Runs before the metas are written; the pointer step copies each raw's InOffset
				// into its RAW pointers.
				rawMap.injectRaw(mapExtract.raws.toArray(new MapExtract.Raw[0]), mapExtract.offsetTimeStamp, mapExtract.file);

				listener.operationComplete(MapInjectListener.OPERATION_RAW1, 0L, 0);

				/*
				 * Step 5 : Add the tags to the index file
				 */
				tagStore.rebuildIndexTableOldWay();
				// objectCount grows by the number of tags actually added, not counting skipped
				// clashes, and is written at the index start plus 24.
				tagStore.indexHeader.objectCount = tagStore.indexHeader.objectCount + newTagsME.size();
				raf.putUInt(raf.createOffset(mapHeader.indexOffset, mapHeader.outs).getOffsetUpdated() + 24, tagStore.indexHeader.objectCount);

				// Adde the new size
				raf.setLength(raf.length() + shiftSize);

				/*
				 * Step 6 : Inject the tag into the map file
				 */

				RandomAccessBuffer rab = new RandomAccessBuffer(null, ByteOrder.LITTLE_ENDIAN);
				for (int i = 0; i < newTagsME.size(); i++) {
					MapExtract.Tag newTagME = newTagsME.get(i);
					CompliedHalo2TagInstance newTag = (CompliedHalo2TagInstance) newTagME.newTag;
					// Each meta is written at its adjusted offset, inside the space the file was
					// just grown by.
					long properOffset = raf.createOffset(newTag.getOffset(), mapHeader.outs).getOffsetUpdated();

					// Get the Meta
					File file = newTagME.meta.source;
					// With a source file, the meta bytes are read through getResource, which is
					// then closed and removed. Otherwise they come from the extract's own file at
					// the meta offset, with extraData appended after the metaSize bytes when there
					// is any.
					if (file != null) {
						RandomAccessFileSP dataReader = DalroLin.getDefaultDalroLin().getResource(file);
						dataReader.buffer(dataReader.createOffset(newTagME.meta.offset, mapExtract.offsetTimeStamp).getOffsetUpdated(), newTagME.meta.metaSize);
						rab.setBuffer(dataReader.fileBuffer);
						dataReader.close();
						DalroLin.getDefaultDalroLin().removeResource(file);
					} else if (newTagME.meta.extraData.size() == 0) {
						rab.setBuffer(mapExtract.file.getBytes(mapExtract.file.createOffset(newTagME.meta.offset, mapExtract.offsetTimeStamp).getOffsetUpdated(), newTagME.meta.metaSize));
					} else {
						ByteArrayOutputStream memoryHolder = new ByteArrayOutputStream();
						memoryHolder.write(mapExtract.file.getBytes(mapExtract.file.createOffset(newTagME.meta.offset, mapExtract.offsetTimeStamp).getOffsetUpdated(), newTagME.meta.metaSize));
						memoryHolder.write(newTagME.meta.extraData.toByteArray());
						rab.setBuffer(memoryHolder.toByteArray());
						memoryHolder = null;
					}

					// Fix Map pointer
					for (int j = 0; j < newTagME.meta.pointers.size(); j++) {
						// Pointers are rewritten in the buffered copy before it is written.
						// pointer.offset is a position in that copy, and pointer.pointer is an
						// index into the extract's tags, scripts or raws, or for REFLEXIVE a
						// distance from the tag start.
						MapExtract.Pointer pointer = newTagME.meta.pointers.get(j);
						if (pointer.type == MapExtract.Pointer.TAGID) {
							int tagIndex = pointer.pointer;
							// The word becomes the new ID of the referenced tag, which is either
							// an added tag or the map's own tag of that path.
							rab.writeUInt(pointer.offset, (Long) mapExtract.tags.get(tagIndex).newTag.id);
						} else if (pointer.type == MapExtract.Pointer.SCRIPT) {
							int scriptIndex = pointer.pointer;
							// The low 16 bits get the new index and the byte at offset + 3 the
							// string length, the same layout the export walk recognises.
							rab.writeUShort(pointer.offset, mapExtract.scriptIDs.get(scriptIndex).newindex);
							rab.writeUByte(pointer.offset + 3, (short) (mapExtract.scriptIDs.get(scriptIndex).script.length()));
						} else if (pointer.type == MapExtract.Pointer.REFLEXIVE) {
							// The pointer word, 4 bytes after the count, gets the tag's offset
							// field plus the recorded distance.
							rab.writeUInt(pointer.offset + 4, ((CompliedHalo2TagInstance) newTagME.newTag).offset + pointer.pointer);
						}else if (pointer.type == MapExtract.Pointer.TAGDEP){
							int tagIndex = pointer.pointer;
							// The ID goes 4 bytes past the offset, after the type word.
							rab.writeUInt((pointer.offset + 4), (Long) mapExtract.tags.get(tagIndex).newTag.id);
						} else if (pointer.type == MapExtract.Pointer.RAW) {
							rab.writeUInt(pointer.offset, mapExtract.raws.get(pointer.pointer).InOffset);
							if (mapExtract.raws.get(pointer.pointer).RawType == MapExtract.Raw.HALO2_BITMRRAW) {
								System.out.println("Bitmap updated" + newTagME.path + "." + newTagME.type);
							}
							System.out.println("Raw Pointer successfully updated");
						}
					}
					raf.seek(properOffset);
					raf.write(rab.getBuffer(), 0, rab.getBuffer().length);
				}

				// Move the last tag into place
				FileInputStream lastTagIn = new FileInputStream(lastTagMeta);
				byte[] data = new byte[lastTag.getFullMetaSize()];
				lastTagIn.read(data, 0, data.length);
				Fixer.fixMeta(data, lastTag, 0, newMetaSize);
				raf.seek(raf.createOffset(lastTag.getOffset(), mapHeader.outs).getOffsetUpdated());
				raf.write(data, 0, data.length);
				// Write the padding
				byte[] padding = Halo2Map.paddingGenerator(paddingSize, (byte) 0xCD);
				// 0xCD bytes fill the padding right after the last tag.
				raf.write(padding);

				// Update the header sizes
				raf.putUInt(0x08, raf.length());
				// Header fields 0x08, 0x18 and 0x1C get the file length, the new meta block size,
				// and nonRawSize with the old block swapped for the new one. For example,
				// nonRawSize 0x50000, old block 0x9000 and new block 0xA000 give 0x51000.
				raf.putUInt(0x18, totalSizeIncludingPadding);
				raf.putUInt(0x1C, mapHeader.nonRawSize - oldMetaBlockSize + totalSizeIncludingPadding);

				Fixer.fixMap(this);
			} catch (Exception ex) {
				ex.printStackTrace();
				listener.error("", ex);
			}
		

		long finishTime = System.currentTimeMillis();
		listener.complete(finishTime - startTime);

	}
	
	/**
	 * Walks a tag like getList, but reads through a RandomAccessBuffer instead of raf's window.
	 * bufferFilePos holds the file position of buffer byte 0. It takes no recursive flag, so every
	 * tag ID met in a level-0 meta is followed.
	 */
	public static void getBufferedList(MapExtract mapExtract, CompliedHalo2TagInstance tag,MapExtract.Tag scanStartTag, List<Plugin.Value> values, RandomAccessFileSP mainFile,RandomAccessBuffer mainMetaBuffer, long mainMetaStartOffset, RandomAccessBuffer buffer, long bufferFilePos, int bufferPos, int offsetInExtraMeta, int level,MapExtractListener listener) throws Exception {
		MapExtract.Meta meta = scanStartTag.meta;

		// Only level 0 picks the buffer: sbsp and ltmp load their own meta from mainFile, and
		// other tags use mainMetaBuffer. Nested calls receive the chosen buffer and bufferFilePos.
		if (level == 0) {
			if(tag.getType().equals("sbsp")) {
				long tempBSL = tag.getOffset();
				mainFile.buffer(tempBSL, tag.getFullMetaSize());
				buffer.setBuffer(mainFile.fileBuffer);
				bufferFilePos = tempBSL;
			} else if(tag.getType().equals("ltmp")) {
				long tempBSL = tag.getOffset();
				mainFile.buffer(tempBSL, tag.getFullMetaSize());
				buffer.setBuffer(mainFile.fileBuffer);
				bufferFilePos = tempBSL;
			}else {
				buffer.setBuffer(mainMetaBuffer.getBuffer());
				bufferFilePos = mainMetaStartOffset;
			}
		}

		for (int i = 0; i < values.size(); i++) {
			Plugin.Value value = values.get(i);
			if (value instanceof Plugin.Reflexive) {
				Plugin.Reflexive reflexive = (Plugin.Reflexive) value;

				// Count and pointer are read at the reflexive's offset from bufferPos, the chunk
				// start in the buffer; subtracting the magic turns the pointer into a file
				// position.
				int chunkCount = buffer.readInt(reflexive.offset + bufferPos);
				long pointer = buffer.readUInt((reflexive.offset + bufferPos + 4)) - tag.getMagic();

				// Outer pointers need to go outside meta
				int reflexiveOffsetFromTagsMeta = -1;
				// The reflexive field's recorded position is relative to the tag start at level 1
				// (the chunk start minus the tag's place in the buffer) and to the chunk's
				// extraData place at level 2.
				if (level == 0) {
					reflexiveOffsetFromTagsMeta = reflexive.getOffset();
				} else if (level == 1) {
					reflexiveOffsetFromTagsMeta = (int) (bufferPos - (tag.getOffset() - bufferFilePos)) + reflexive.getOffset();
				} else if (level == 2) {
					reflexiveOffsetFromTagsMeta	= offsetInExtraMeta + reflexive.getOffset();
				}

				int newPointer = -1;
				if (chunkCount > 0 && pointer > 0) {
					// Targets strictly inside the tag are recorded as a distance from its start
					// and walked in place. Others are copied into extraData, with newPointer set
					// to the meta size.
					if (pointer > tag.getOffset() && pointer < tag.getOffset() + tag.getFullMetaSize()) {
						newPointer = (int) (pointer - tag.getOffset());
						for (int j = 0; j < chunkCount; j++) {
							
							getBufferedList(mapExtract, tag, scanStartTag, reflexive.getValues(),
									mainFile, mainMetaBuffer, mainMetaStartOffset,
									buffer, bufferFilePos,
									(int) (pointer - bufferFilePos) + (j * reflexive.getChunkSize()), 0, 1,listener);
						}
					} else {
						int offsetInExtra = meta.extraData.size();
						newPointer = meta.getMetaSize();
						byte[] interflexiveData = buffer.readBytes((int) (pointer - bufferFilePos), reflexive.getChunkSize() * chunkCount);

						meta.extraData.write(interflexiveData);

						for (int j = 0; j < chunkCount; j++) {
							getBufferedList(mapExtract, tag, scanStartTag, reflexive.getValues(),
									mainFile, mainMetaBuffer, mainMetaStartOffset,
									buffer, bufferFilePos, 0,
									offsetInExtra + (reflexive.getChunkSize() * j), 2,listener);
						}
					}

					MapExtract.Pointer metaPointer = new MapExtract.ReflexivePointer(reflexiveOffsetFromTagsMeta, MapExtract.Pointer.REFLEXIVE, newPointer, reflexive.getName(), chunkCount, reflexive.getChunkSize());
					meta.pointers.add(metaPointer);
				}
			}
		}

		if (level == 0) {
			CompliedHalo2Map map = tag.getMap();

			// Every byte position of the meta is tested, stepping by 1, until fewer than 4 bytes
			// remain. The word there is tried as a tag ID, its low 16 bits as a script index and
			// byte 3 as that script's length. For example, a 10-byte meta tests positions 0 to 6.
			for (int i = 0; i < tag.getFullMetaSize() && (tag.getFullMetaSize() - i) / 4 != 0; i++) {
				int tempOffset = (int) (tag.getOffset() - bufferFilePos + i);
				long id = buffer.readUInt(tempOffset);
				int scriptID = buffer.readUShort(tempOffset);
				short scriptLen = buffer.readUByte(tempOffset + 3);

				CompliedHalo2TagInstance loneID = map.getTagStore().getTagInstanceByID(id);
				if (loneID != null) {
					int tagInsertIndex = -1;

					// A tag already in the extract reuses its index. A new one is added and walked
					// at level 0 before its TAGID pointer is recorded, so tagCounter - 1 must be
					// read right after addTag.
					MapExtract.Tag preAddedTag = mapExtract.byID.get(loneID.getId());
					if (preAddedTag == null) {
						MapExtract.Tag tempInTag = new MapExtract.Tag(loneID.type, loneID.path);
						MapExtract.Meta tempInMeta = new MapExtract.Meta(loneID.getOffset(), loneID.getFullMetaSize(), loneID.getMagic());
						tempInTag.setMeta(tempInMeta);
						mapExtract.addTag(tempInTag, loneID.getId());
						tagInsertIndex = mapExtract.tagCounter - 1;
						Plugin plugin = PluginContainer.halo2ReflexiveMap.get(loneID.getType());
						if(plugin == null) {
							System.out.println("could not find " + loneID.getFullPath());
						}
						getBufferedList(mapExtract, loneID, tempInTag, plugin.values, mainFile,mainMetaBuffer, mainMetaStartOffset, buffer, bufferFilePos, (int) (loneID.getOffset() - bufferFilePos),0, 0,listener);
						listener.tagFound();
						listener.metaSize(tempInTag.meta.getMetaSize());
					} else {
						tagInsertIndex = preAddedTag.index;
					}

					meta.pointers.add(new MapExtract.Pointer(i, MapExtract.Pointer.TAGID, tagInsertIndex));
				}

				// A script match needs a nonzero index below the table count and a length byte
				// equal to the string's length, so index 0 is never reported.
				if (scriptID != 0 && scriptID < map.scriptIDTable.getScriptIDCount()) {
					ScriptIDTable.ScriptIDInstance scriptid = map.scriptIDTable.getScriptID(scriptID);
					if (scriptid != null && scriptLen == scriptid.string.length()) {
						MapExtract.ScriptID preAddedScript = mapExtract.byString.get(scriptid.string);

						int insertIndex = -1;
						if (preAddedScript == null) {
							MapExtract.ScriptID inScript = new MapExtract.ScriptID(scriptid.string);
							insertIndex = mapExtract.scriptCounter;
							mapExtract.addScript(inScript);
							listener.scriptFound();
						} else {
							insertIndex = preAddedScript.index;
						}

						meta.pointers.add(new MapExtract.Pointer(i, MapExtract.Pointer.SCRIPT, insertIndex));
					}
				}
			}

			// Deal with extraData;
			if (scanStartTag.meta.extraData.size() != 0) {
				// Copied chunks are scanned the same way, with pointers placed at i plus metaSize
				// because the import appends extraData right after the meta.
				RandomAccessBuffer rab = new RandomAccessBuffer(scanStartTag.meta.extraData.toByteArray(), ByteOrder.LITTLE_ENDIAN);

				int extraSize = rab.getSize();
				for (int i = 0; i < extraSize && (extraSize - i) / 4 != 0; i++) {
					long id = rab.readUInt(i);
					int scriptID = rab.readUShort(i);
					short scriptLen = rab.readUByte(i + 3);

					CompliedHalo2TagInstance loneID = map.getTagStore().getTagInstanceByID(id);
					if (loneID != null) {
						System.out.println("ID in interflexive !!!");
						int tagInsertIndex = -1;
						MapExtract.Tag preAddedTag = mapExtract.byID.get(loneID.getId());

						if (preAddedTag == null) {
							MapExtract.Tag tempInTag = new MapExtract.Tag(loneID.type, loneID.path);

							MapExtract.Meta tempInMeta = new MapExtract.Meta(loneID.offset, loneID.getFullMetaSize(), loneID.getMagic());

							tempInTag.setMeta(tempInMeta);
							mapExtract.addTag(tempInTag, loneID.id);
							tagInsertIndex = mapExtract.tagCounter - 1;
							Plugin plugin = PluginContainer.halo2ReflexiveMap.get(loneID.type);
							if(plugin == null) {
								System.out.println("could not find " + loneID.getFullPath());
							}
							getBufferedList(mapExtract, loneID, tempInTag, plugin.values, mainFile,mainMetaBuffer, mainMetaStartOffset, buffer, bufferFilePos, (int) (loneID.getOffset() - bufferFilePos), 0, 0,listener);
						} else {
							tagInsertIndex = preAddedTag.index;
						}

						meta.pointers.add(new MapExtract.Pointer(i + scanStartTag.meta.metaSize, MapExtract.Pointer.TAGID, tagInsertIndex));
					}

					if (scriptID != 0 && scriptID < map.scriptIDTable.getScriptIDCount()) {
						ScriptIDTable.ScriptIDInstance scriptid = map.scriptIDTable.getScriptID(scriptID);
						if (scriptid != null && scriptLen == scriptid.string.length()) {
							MapExtract.ScriptID preAddedScript = mapExtract.byString.get(scriptid.string);

							int insertIndex = -1;
							if (preAddedScript == null) {
								MapExtract.ScriptID inScript = new MapExtract.ScriptID(scriptid.string);
								insertIndex = mapExtract.scriptCounter;
								mapExtract.addScript(inScript);
							} else {
								insertIndex = preAddedScript.index;
							}

							meta.pointers.add(new MapExtract.Pointer(i + scanStartTag.meta.metaSize, MapExtract.Pointer.SCRIPT, insertIndex));
						}
					}
				}
			}

			// Handle Special Structers
			if (tag.type.equals("mode")) {
				// Some types keep raw references at fixed places: a reflexive at a fixed header
				// offset, and per chunk a raw offset and size at fixed positions. An offset of
				// 0xFFFFFFFF means no raw and is skipped. Others are recorded with the top two
				// bits masked off, parseRawOffset given the whole value, and a RAW pointer at the
				// field's distance from the tag start.
				int offsetReflexive = (int) (tag.getOffset() - bufferFilePos + 36);
				int chunkCount = buffer.readInt(offsetReflexive);
				long pointer = buffer.readInt((offsetReflexive + 4)) - tag.getMagic();

				// Find the shit
				int transPointer = (int) (pointer - bufferFilePos);
				// mode has two such arrays: 92-byte chunks with the offset at 56 and the size at
				// 60, then, via header offset 116, 88-byte chunks with the offset at 52 and the
				// size at 56.
				for (int i = 0; i < chunkCount; i++) {
					long rawOffset = buffer.readUInt(transPointer + (i * 92) + 56);
					int rawSize = buffer.readInt(transPointer + (i * 92) + 60);

					if (rawOffset != 0xFFFFFFFFL) {
						int rawMapType = Fuctions.parseRawOffset(rawOffset);
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_MODE1RAW, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 92) + 56) - tag.getOffset()), MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
				}

				// do two
				offsetReflexive = (int) (tag.getOffset() - bufferFilePos + 116);
				chunkCount = buffer.readInt(offsetReflexive);
				pointer = buffer.readInt((offsetReflexive + 4)) - tag.getMagic();

				// Find the shit
				transPointer = (int) (pointer - bufferFilePos);
				for (int i = 0; i < chunkCount; i++) {
					long rawOffset = buffer.readUInt(transPointer + (i * 88) + 52);
					int rawSize = buffer.readInt(transPointer + (i * 88) + 56);

					if (rawOffset != 0xFFFFFFFFL) {
						int rawMapType = Fuctions.parseRawOffset(rawOffset);
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_MODE1RAW, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 88) + 52) - tag.getOffset()), MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
				}
				// A type with special handling returns here, so at most one such block runs for a
				// tag.
				return;
			}

			// DO bitm shit
			if (tag.type.equals("bitm")) {
				int offsetReflexive = (int) (tag.getOffset() - bufferFilePos + 68);
				int chunkCount = buffer.readInt(offsetReflexive);
				long pointer = buffer.readInt((offsetReflexive + 4)) - tag.getMagic();

				// Find the shit
				int transPointer = (int) (pointer - bufferFilePos);
				for (int i = 0; i < chunkCount; i++) {
					// Each 116-byte bitm chunk has up to six offsets from 28 and six sizes from
					// 52; the first 0xFFFFFFFF offset ends that chunk's list.
					for (int j = 0; j < 6; j++) {
						long rawOffset = buffer.readUInt(transPointer + (i * 116) + 28 + (j * 4));
						if (rawOffset == 0xFFFFFFFFL) {
							System.out.println("Nulled bitm pointer");
							break;
						}

						int rawSize = buffer.readInt(transPointer + (i * 116) + 52 + (j * 4));
						System.out.println("Pointer " + (rawOffset & 0x3FFFFFFF) + " : " + rawSize + " " + tag.getFullPath());

						int rawMapType = Fuctions.parseRawOffset(rawOffset);
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_BITMRRAW, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 116) + 28 + (j * 4)) - tag.getOffset()), MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
				}
				return;
			}

			// Handle JMAD Shit
			if (tag.type.equals("jmad")) {
				int offsetReflexive = (int) (tag.getOffset() - bufferFilePos + 172);
				int chunkCount = buffer.readInt(offsetReflexive);
				long pointer = buffer.readInt((offsetReflexive + 4)) - tag.getMagic();

				// Find the shit
				int transPointer = (int) (pointer - bufferFilePos);
				for (int i = 0; i < chunkCount; i++) {
					// jmad chunks are 20 bytes, with the size at 4 and the offset at 8, the
					// reverse of the other types.
					long rawOffset = buffer.readUInt(transPointer + (i * 20) + 8);
					int rawSize = buffer.readInt(transPointer + (i * 20) + 4);
					if (rawOffset != 0xFFFFFFFFL) {
						int rawMapType = Fuctions.parseRawOffset(rawOffset);
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_JMADRAW, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 20) + 8) - tag.getOffset()), MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
				}
				return;
			}

			// DECR shit
			if (tag.type.equals("DECR")) {
				// DECR and PRTM hold one raw directly in the header, so their RAW pointer
				// positions are the constants 56 and 160.
				long rawOffset = buffer.readUInt((int) (tag.getOffset() - bufferFilePos) + 56);
				int rawSize = buffer.readInt((int) (tag.getOffset() - bufferFilePos) + 60);

				int rawMapType = Fuctions.parseRawOffset(rawOffset);

				if (rawOffset != 0xFFFFFFFFL) {
					MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_DECRRAW, tag.path + "." + tag.type);
					int rawIndex = mapExtract.addRaw(raw);
					MapExtract.Pointer rawPointer = new MapExtract.Pointer(56, MapExtract.Pointer.RAW, rawIndex);
					meta.pointers.add(rawPointer);
					listener.rawSize(rawSize);
				}
				return;
			}

			// PRTM shit
			if (tag.type.equals("PRTM")) {
				long rawOffset = buffer.readUInt((int) (tag.getOffset() - bufferFilePos) + 160);
				int rawSize = buffer.readInt((int) (tag.getOffset() - bufferFilePos) + 164);

				int rawMapType = Fuctions.parseRawOffset(rawOffset);

				if (rawOffset != 0xFFFFFFFFL) {
					MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, 4, tag.path + "." + tag.type);
					int rawIndex = mapExtract.addRaw(raw);
					MapExtract.Pointer rawPointer = new MapExtract.Pointer(160, MapExtract.Pointer.RAW, rawIndex);
					meta.pointers.add(rawPointer);
					listener.rawSize(rawSize);
				}
				return;
			}

			// Weat shit
			if (tag.type.equals("weat")) {
				int offsetReflexive = (int) (tag.getOffset() - bufferFilePos + 0);
				int chunkCount = buffer.readInt(offsetReflexive);
				long pointer = buffer.readUInt((offsetReflexive + 4)) - tag.getMagic();

				// Find the shit

				int transPointer = (int) (pointer - bufferFilePos);
				for (int i = 0; i < chunkCount; i++) {
					// weat reads its reflexive at header offset 0; its chunks are 140 bytes with
					// the offset at 64 and the size at 68.
					long rawOffset = buffer.readUInt(transPointer + (i * 140) + 64);
					int rawSize = buffer.readInt(transPointer + (i * 140) + 68);

					if (rawOffset != 0xFFFFFFFFL) {
						int rawMapType = Fuctions.parseRawOffset(rawOffset);
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, 3, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 140) + 64) - tag.getOffset()), MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
				}
				return;
			}
			return;
		}
	}

	/**
	 * Levels: 0 is a tag's own header, 1 is a chunk inside the tag, 2 is a chunk copied into
	 * extraData. pos is a position in the buffer that starts at bufferStart.
	 */
	public static void getList(MapExtract mapExtract, MapExtract.Tag tagToScan, List<Plugin.Value> values, long bufferStart, CompliedHalo2TagInstance tag, int pos, int extrapos, int level, RandomAccessFileSP readWriter, MapExtractListener listener, boolean recursive) throws Exception {

		// Reads only through readWriter's window, which exportMapExtract starts at bufferStart.
		// Recursion into other tags reuses the same window and bufferStart, so the window must
		// cover every tag the walk can reach.
		MapExtract.Meta meta = tagToScan.meta;

		RandomAccessFileSP dataReader = readWriter;
		// metaStart equals bufferStart throughout. sbsp and ltmp tags are not scanned at level 0,
		// so no pointers, IDs, scripts or raws are recorded for them.
		long metaStart = bufferStart;

		// If SBSP dont read data
		if ((tag.getType().equals("sbsp") || tag.getType().equals("ltmp")) && level == 0) {

		} else {

			for (int i = 0; i < values.size(); i++) {
				Plugin.Value value = values.get(i);

				if (value instanceof Plugin.Reflexive) {
					Plugin.Reflexive reflexive = (Plugin.Reflexive) value;
					int chunkCount = readWriter.getBuffedInt(pos + reflexive.getOffset());
					long pointer = readWriter.getBuffedUInt((pos + reflexive.getOffset() + 4)) - tag.getMagic();
					// Empty arrays and pointers at or below the magic (a true pointer of 0 or
					// less) are not followed.
					if (chunkCount > 0 && pointer > 0) {
						// Outer pointers need to go outside meta
						int offsetForPointer = -1;
						if (level == 0) {
							offsetForPointer = reflexive.getOffset();
						} else if (level == 1) {
							// At level 1, pos minus the tag's place in the window is the chunk's
							// distance from the tag start. For example, metaStart 0x1000, a tag at
							// 0x3000 and a chunk at pos 0x2100 give 0x100, so a field at 0x10 is
							// recorded at 0x110.
							offsetForPointer = (int) (pos - (tag.getOffset() - metaStart)) + reflexive.getOffset();
						} else if (level == 2) {
							System.out.println("reflexive in interflexive");
							offsetForPointer = extrapos + reflexive.getOffset();
						}
						int pointerLoc;
						// Inside means strictly after the first byte and before the end;
						// pointerLoc then reduces to pointer minus the tag offset.
						if (pointer > tag.getOffset() && pointer < tag.getOffset() + tag.getFullMetaSize()) {
							pointerLoc = (int) (pointer - metaStart - (tag.getOffset() - metaStart));
							for (int j = 0; j < chunkCount; j++) {
								getList(mapExtract, tagToScan, reflexive.getValues(), metaStart, tag, (int) (pointer - metaStart) + (j * reflexive.getChunkSize()), 0, 1, dataReader,listener, recursive);
							}
						} else {
							System.out.println("reflexive pointing to other tag");
							// Outside targets are copied into this tag's extraData and will sit
							// after its meta. For example, a full meta of 0x400 with 0x20 bytes of
							// extraData so far and three 0x10 chunks gives pointerLoc 0x420 and
							// chunk places 0x420, 0x430 and 0x440.
							int startLoc = meta.extraData.size();
							pointerLoc = startLoc + tag.getFullMetaSize();
							// The chunks are read from the window by file position, which the
							// window covers from bufferStart to the end of the file.
							byte[] temp = dataReader.readBuffedBytes((int) (pointer - metaStart), chunkCount * reflexive.getChunkSize());
							meta.extraData.write(temp);
							for (int j = 0; j < chunkCount; j++) {
								// each copied chunk's own place after the meta
								getList(mapExtract, tagToScan, reflexive.getValues(), metaStart, tag, (int) (pointer - metaStart) + (j * reflexive.getChunkSize()), pointerLoc + (j * reflexive.getChunkSize()), 2, dataReader,listener, recursive);
							}

						}
						// Recorded after the chunks are walked, so the chunks' own pointers come
						// before this one in meta.pointers.
						MapExtract.Pointer metaPointer = new MapExtract.ReflexivePointer(offsetForPointer, MapExtract.Pointer.REFLEXIVE, pointerLoc, reflexive.getName(), chunkCount, reflexive.getChunkSize());
						meta.pointers.add(metaPointer);
					}
				}
			}

			if (level == 0) {
				CompliedHalo2Map map = tag.getMap();

				// The same byte-by-byte test as getBufferedList: each position's word as a tag ID,
				// its low 16 bits as a script index and byte 3 as that script's length.
				for (int i = 0; i < tag.getFullMetaSize() && (tag.getFullMetaSize() - i) / 4 != 0; i++) {
					int tempOffset = (int) (tag.getOffset() - metaStart + i);
					long id = dataReader.getBuffedUInt(tempOffset);
					int scriptID = dataReader.getBuffedUShort(tempOffset);
					short scriptLen = dataReader.getBuffedUByte(tempOffset + 3);

					CompliedHalo2TagInstance loneID = map.getTagStore().getTagInstanceByID(id);
					// without recursive, references to tags outside the extract stay as they are
					if (loneID != null && (recursive || mapExtract.byID.containsKey(loneID.getId()))) {
						int tagInsertIndex = -1;

						MapExtract.Tag preAddedTag = mapExtract.byID.get(loneID.getId());
						if (preAddedTag == null) {
							MapExtract.Tag tempInTag = new MapExtract.Tag(loneID.type, loneID.path);
							MapExtract.Meta tempInMeta = new MapExtract.Meta(loneID.getOffset(),loneID.getFullMetaSize(),loneID.getMagic());
							tempInTag.setMeta(tempInMeta);
							mapExtract.addTag(tempInTag, loneID.getId());
							tagInsertIndex = mapExtract.tagCounter - 1;
							Plugin plugin = PluginContainer.halo2ReflexiveMap.get(loneID.getType());
							// With no plugin the message is printed and plugin.values then throws,
							// which ends the walk through exportMapExtract's catch.
							if(plugin == null) {
								System.out.println("could not find " + loneID.getFullPath());
							}
							// The new tag is walked at level 0 in the same window before its TAGID
							// pointer is recorded, so tags are numbered in discovery order.
							getList(mapExtract,tempInTag,plugin.values,bufferStart,loneID,(int) (loneID.getOffset() - bufferStart),0,0, readWriter,listener, recursive);
							listener.tagFound();
							listener.metaSize(tempInTag.meta.getMetaSize());
						} else {
							tagInsertIndex = preAddedTag.index;
						}

						meta.pointers.add(new MapExtract.Pointer(i, MapExtract.Pointer.TAGID, tagInsertIndex));
					}

					if (scriptID != 0 && scriptID < map.scriptIDTable.getScriptIDCount()) {
						ScriptIDTable.ScriptIDInstance scriptid = map.scriptIDTable.getScriptID(scriptID);
						if (scriptid != null && scriptLen == scriptid.string.length()) {
							MapExtract.ScriptID preAddedScript = mapExtract.byString.get(scriptid.string);

							int insertIndex = -1;
							if (preAddedScript == null) {
								MapExtract.ScriptID inScript = new MapExtract.ScriptID(scriptid.string);
								insertIndex = mapExtract.scriptCounter;
								mapExtract.addScript(inScript);
								listener.scriptFound();
							} else {
								insertIndex = preAddedScript.index;
							}

							meta.pointers.add(new MapExtract.Pointer(i, MapExtract.Pointer.SCRIPT, insertIndex));
						}
					}
				}

				// Deal with extraData;
				if (tagToScan.meta.extraData.size() != 0) {
					// extraData positions are recorded at i plus metaSize, where the import
					// appends extraData after the meta bytes.
					RandomAccessBuffer rab = new RandomAccessBuffer(tagToScan.meta.extraData.toByteArray(), ByteOrder.LITTLE_ENDIAN);

					int extraSize = rab.getSize();
					for (int i = 0; i < extraSize && (extraSize - i) / 4 != 0; i++) {
						long id = rab.readUInt(i);
						int scriptID = rab.readUShort(i);
						short scriptLen = rab.readUByte(i + 3);

						CompliedHalo2TagInstance loneID = map.getTagStore().getTagInstanceByID(id);
						if (loneID != null && (recursive || mapExtract.byID.containsKey(loneID.getId()))) {
							System.out.println("ID in interflexive !!!");
							int tagInsertIndex = -1;
							MapExtract.Tag preAddedTag = mapExtract.byID.get(loneID.getId());

							if (preAddedTag == null) {
								MapExtract.Tag tempInTag = new MapExtract.Tag(loneID.type, loneID.path);

								MapExtract.Meta tempInMeta = new MapExtract.Meta(loneID.offset,loneID.getFullMetaSize(),loneID.getMagic());
							
								tempInTag.setMeta(tempInMeta);
								mapExtract.addTag(tempInTag, loneID.id);
								tagInsertIndex = mapExtract.tagCounter - 1;
								Plugin plugin = PluginContainer.halo2ReflexiveMap.get(loneID.type);
								if(plugin == null) {
									System.out.println("could not find " + loneID.getFullPath());
								}
								getList(mapExtract,tempInTag,plugin.values,bufferStart,loneID, (int) (loneID.getOffset() - bufferStart), 0, 0, readWriter,listener, recursive);
							} else {
								tagInsertIndex = preAddedTag.index;
							}

							meta.pointers.add(new MapExtract.Pointer( i + tagToScan.meta.metaSize, MapExtract.Pointer.TAGID, tagInsertIndex));
						}

						if (scriptID != 0 && scriptID < map.scriptIDTable.getScriptIDCount()) {
							ScriptIDTable.ScriptIDInstance scriptid = map.scriptIDTable.getScriptID(scriptID);
							if (scriptid != null && scriptLen == scriptid.string.length()) {
								MapExtract.ScriptID preAddedScript = mapExtract.byString.get(scriptid.string);

								int insertIndex = -1;
								if (preAddedScript == null) {
									MapExtract.ScriptID inScript = new MapExtract.ScriptID(scriptid.string);
									insertIndex = mapExtract.scriptCounter;
									mapExtract.addScript(inScript);
								} else {
									insertIndex = preAddedScript.index;
								}

								meta.pointers.add(new MapExtract.Pointer(i + tagToScan.meta.metaSize, MapExtract.Pointer.SCRIPT,insertIndex));
							}
						}
					}
				}

				// Handle Special Structers
				if (tag.type.equals("mode")) {
					// The raw layouts per type are the same as in getBufferedList; only the reads
					// go through the window.
					int offsetReflexive = (int) (tag.getOffset() - metaStart + 36);
					int chunkCount = dataReader.getBuffedInt(offsetReflexive);
					long pointer = dataReader.getBuffedUInt((offsetReflexive + 4)) - tag.getMagic();

					// Find the shit
					int transPointer = (int) (pointer - metaStart);
					for (int i = 0; i < chunkCount; i++) {
						long rawOffset = dataReader.getBuffedUInt(transPointer + (i * 92) + 56);
						int rawSize = dataReader.getBuffedInt(transPointer + (i * 92) + 60);

						if (rawOffset != 0xFFFFFFFFL) {
							int rawMapType = Fuctions.parseRawOffset(rawOffset);
							MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_MODE1RAW, tag.path + "." + tag.type);
							int rawIndex = mapExtract.addRaw(raw);
							MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 92) + 56) - tag.getOffset()),MapExtract.Pointer.RAW, rawIndex);
							meta.pointers.add(rawPointer);
							listener.rawSize(rawSize);
						}

					}

					// do two
					offsetReflexive = (int) (tag.getOffset() - metaStart + 116);
					chunkCount = dataReader.getBuffedInt(offsetReflexive);
					pointer = dataReader.getBuffedUInt((offsetReflexive + 4)) - tag.getMagic();

					// Find the shit
					transPointer = (int) (pointer - metaStart);
					for (int i = 0; i < chunkCount; i++) {
						long rawOffset = dataReader.getBuffedUInt(transPointer + (i * 88) + 52);
						int rawSize = dataReader.getBuffedInt(transPointer + (i * 88) + 56);
						if (rawOffset != 0xFFFFFFFFL) {
							int rawMapType = Fuctions.parseRawOffset(rawOffset);
							MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize,rawMapType, MapExtract.Raw.HALO2_MODE1RAW, tag.path + "." + tag.type);
							int rawIndex = mapExtract.addRaw(raw);
							MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 88) + 52) - tag.getOffset()),MapExtract.Pointer.RAW, rawIndex);
							meta.pointers.add(rawPointer);
							listener.rawSize(rawSize);
						}
					}
					return;
				}

				// DO bitm shit
				if (tag.type.equals("bitm")) {
					int offsetReflexive = (int) (tag.getOffset() - metaStart + 68);
					int chunkCount = dataReader.getBuffedInt(offsetReflexive);
					long pointer = dataReader.getBuffedUInt((offsetReflexive + 4)) - tag.getMagic();

					// Find the shit
					int transPointer = (int) (pointer - metaStart);
					for (int i = 0; i < chunkCount; i++) {
						for (int j = 0; j < 6; j++) {
							long rawOffset = dataReader.getBuffedUInt(transPointer + (i * 116) + 28 + (j * 4));
							if (rawOffset == 0xFFFFFFFFL) {
								System.out.println("Nulled bitm pointer");
								break;
							}

							int rawSize = dataReader.getBuffedInt(transPointer + (i * 116) + 52 + (j * 4));
							System.out.println("Pointer " + (rawOffset & 0x3FFFFFFF) + " : " + rawSize + " " + tag.getFullPath());

							int rawMapType = Fuctions.parseRawOffset(rawOffset);
							MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize, rawMapType, MapExtract.Raw.HALO2_BITMRRAW, tag.path + "." + tag.type);
							int rawIndex = mapExtract.addRaw(raw);
							MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 116) + 28 + (j * 4)) - tag.getOffset()),MapExtract.Pointer.RAW, rawIndex);
							meta.pointers.add(rawPointer);
							listener.rawSize(rawSize);
						}
					}
					return;
				}

				// Handle JMAD Shit
				if (tag.type.equals("jmad")) {
					int offsetReflexive = (int) (tag.getOffset() - metaStart + 172);
					int chunkCount = dataReader.getBuffedInt(offsetReflexive);
					long pointer = dataReader.getBuffedUInt((offsetReflexive + 4)) - tag.getMagic();

					// Find the shit
					int transPointer = (int) (pointer - metaStart);
					for (int i = 0; i < chunkCount; i++) {
						long rawOffset = dataReader.getBuffedUInt(transPointer + (i * 20) + 8);
						int rawSize = dataReader.getBuffedInt(transPointer + (i * 20) + 4);
						if (rawOffset != 0xFFFFFFFFL) {
							int rawMapType = Fuctions.parseRawOffset(rawOffset);
							MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize,rawMapType, MapExtract.Raw.HALO2_JMADRAW, tag.path + "." + tag.type);
							int rawIndex = mapExtract.addRaw(raw);
							MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 20) + 8) - tag.getOffset()),MapExtract.Pointer.RAW, rawIndex);
							meta.pointers.add(rawPointer);
							listener.rawSize(rawSize);
						}
					}
					return;
				}

				// DECR shit
				if (tag.type.equals("DECR")) {
					long rawOffset = dataReader.getBuffedUInt((int) (tag.getOffset() - metaStart) + 56);
					int rawSize = dataReader.getBuffedInt((int) (tag.getOffset() - metaStart) + 60);

					int rawMapType = Fuctions.parseRawOffset(rawOffset);

					if (rawOffset != 0xFFFFFFFFL) {
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize,rawMapType, MapExtract.Raw.HALO2_DECRRAW, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer(56, MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
					return;
				}

				// PRTM shit
				if (tag.type.equals("PRTM")) {
					long rawOffset = dataReader.getBuffedUInt((int) (tag.getOffset() - metaStart) + 160);
					int rawSize = dataReader.getBuffedInt((int) (tag.getOffset() - metaStart) + 164);

					int rawMapType = Fuctions.parseRawOffset(rawOffset);

					if (rawOffset != 0xFFFFFFFFL) {
						MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize,rawMapType, 4, tag.path + "." + tag.type);
						int rawIndex = mapExtract.addRaw(raw);
						MapExtract.Pointer rawPointer = new MapExtract.Pointer(160, MapExtract.Pointer.RAW, rawIndex);
						meta.pointers.add(rawPointer);
						listener.rawSize(rawSize);
					}
					return;
				}

				// Weat shit
				if (tag.type.equals("weat")) {
					int offsetReflexive = (int) (tag.getOffset() - metaStart + 0);
					int chunkCount = dataReader.getBuffedInt(offsetReflexive);
					long pointer = dataReader.getBuffedUInt((offsetReflexive + 4)) - tag.getMagic();

					// Find the shit

					int transPointer = (int) (pointer - metaStart);
					for (int i = 0; i < chunkCount; i++) {
						long rawOffset = dataReader.getBuffedUInt(transPointer + (i * 140) + 64);
						int rawSize = dataReader.getBuffedInt(transPointer + (i * 140) + 68);

						if (rawOffset != 0xFFFFFFFFL) {
							int rawMapType = Fuctions.parseRawOffset(rawOffset);
							MapExtract.Raw raw = new MapExtract.Raw(rawOffset & 0x3FFFFFFF, rawSize,rawMapType, 3, tag.path + "." + tag.type);
							int rawIndex = mapExtract.addRaw(raw);
							MapExtract.Pointer rawPointer = new MapExtract.Pointer((int) ((pointer + (i * 140) + 64) - tag.getOffset()),MapExtract.Pointer.RAW, rawIndex);
							meta.pointers.add(rawPointer);
							listener.rawSize(rawSize);
						}
					}
					return;
				}
				// sbsp
				if (!tag.type.equals("snd!") && tag.type.equals("sbsp")) {
					dataReader = null;
				}
				return;
			}
		}
	}

	@Override
	public void complie(File file) throws Exception {

	}

	@Override
	public void decomplie(File file) throws Exception {

	}

	/**
	 * Only ChunkAddReflexiveChange is handled, and only for owners other than sbsp and ltmp. The
	 * reflexive's path steps are followed from the tag start to find the chunk holding the target
	 * reflexive field. That field's count and pointer are then read straight from the file.
	 */
	@Override
	public void peformReflexiveChange(ReflexiveChange change) throws Exception {
		if (change instanceof ChunkAddReflexiveChange) {
			ChunkAddReflexiveChange addChange = (ChunkAddReflexiveChange) change;
			
			// Find out where to start the change
			long pointer = change.tag.getOffset();
			int chunkCount = 0;
			CompliedHalo2TagInstance startOwner = (CompliedHalo2TagInstance) change.tag;
			
			// Loop to target owner
			ChunkAddReflexiveChange task = (ChunkAddReflexiveChange) change;
			ArrayList<IndexedReflexiveChunk> steps = task.reflexive.getSteps();
			for (int i = 0; i < steps.size(); i++) {
				IndexedReflexiveChunk step = steps.get(i);

				// Each step reads the stored pointer of its reflexive in the current chunk,
				// subtracts the owner's magic and moves to the chosen chunk. For example, a stored
				// pointer of magic plus 0x2000, chunk index 2 and 0x30-byte chunks give 0x2060.
				pointer = raf.getUInt(pointer + step.reflexive.reflexive.offset + 4) - startOwner.getMagic();

				// Pointer Update
				pointer += step.chunkIndex * step.reflexive.reflexive.chunkSize;

			}


			// Get the count and offset
			long field = pointer + addChange.reflexive.reflexive.offset;
			// chunkCount and pointer now describe the target reflexive's current array.
			chunkCount = raf.getInt(field);
			pointer = raf.getUInt(field + 4) - startOwner.getMagic();



			if (!startOwner.type.equals("sbsp") && !startOwner.type.equals("ltmp")) {
				int tagEndOffsetShiftSize = 0;
				int i = 0;

				// The reflexive's chunks, old and new, move to a block added at the end of the
				// owner's meta, followed by the new chunks' own reflexives. The tags after it
				// move on by the block's size.
				int chunkSize = addChange.reflexive.reflexive.getChunkSize();
				// An insertPoint below 0 or beyond the count appends at the end.
				int insert = addChange.insertPoint < 0 || addChange.insertPoint > chunkCount ? chunkCount : addChange.insertPoint;
				// The array holds old and new chunks together: e.g. 4 chunks of 0x20 plus 3 new
				// ones give 0xE0 bytes.
				int arraySize = (chunkCount + addChange.amount) * chunkSize;
				// With recursively, space is also reserved for the nested chunks of every new
				// chunk, and the total is padded for padToSize, 512.
				int nestedSize = addChange.recursively ? addChange.usableChunk.chunk.getReflexivesSize() * addChange.amount : 0;
				tagEndOffsetShiftSize = arraySize + nestedSize + paddingSizeGenerator(arraySize + nestedSize, padToSize());
				// tagEnd is where the owner's meta ends and the block is inserted. blockAddress is
				// that end computed from the offset field, and the array's pointer and nested
				// pointers are set to it.
				long tagEnd = startOwner.getOffset() + startOwner.getFullMetaSize();
				long blockAddress = startOwner.offset + startOwner.getFullMetaSize();

				byte[] block = new byte[tagEndOffsetShiftSize];
				// With an empty array nothing is read and insert is 0, so only new chunks go in.
				byte[] old = chunkCount > 0 ? raf.getBytes(pointer, chunkCount * chunkSize) : new byte[0];
				// With insert 2, amount 3 and 0x20-byte chunks, old chunks 0 and 1 keep 0x00 to
				// 0x40, and old chunks 2 and 3 move to 0xA0 to 0xE0, leaving 0x40 to 0xA0 for the
				// new ones.
				System.arraycopy(old, 0, block, 0, insert * chunkSize);
				System.arraycopy(old, insert * chunkSize, block, (insert + addChange.amount) * chunkSize, (chunkCount - insert) * chunkSize);
				int end = arraySize;
				for (i = 0; i < addChange.amount; i++) {
					// New chunks are laid one after another from insert, with their nested arrays
					// from arraySize on; each call returns where the next nested data may start.
					end = layChunk(addChange.usableChunk.chunk, block, (insert + i) * chunkSize, end, blockAddress, addChange.recursively);
				}

				// The file is opened up at tagEnd first, and the stale window is dropped before
				// the block and the new count and pointer are written.
				raf.shift(tagEnd, tagEndOffsetShiftSize);
				raf.killBuffer();
				raf.writeBytes(tagEnd, block);
				raf.putInt(field, chunkCount + addChange.amount);
				raf.putUInt(field + 4, blockAddress);

				for (i = 0; i < tagStore.getTagCount(); i++) {
					CompliedHalo2TagInstance moved = tagStore.getTagInstance(i);
					if (moved != startOwner && moved.getOffset() >= tagEnd) {
						moved.offset += tagEndOffsetShiftSize;
						byte[] data = raf.getBytes(moved.getOffset(), moved.getFullMetaSize());
						Fixer.fixMeta(data, moved, 0, tagEndOffsetShiftSize);
						raf.writeBytes(moved.getOffset(), data);
					}
				}
				// The owner's meta now includes the block.
				startOwner.size += tagEndOffsetShiftSize;
				// open containers of the moved tags follow them
				for (MetaSever.TagDataContainer open : metaSever.tagDataContainers) {
					for (MetaDataContainer container : open.dataContainersList) {
						if (container.offset >= tagEnd) {
							container.offset += tagEndOffsetShiftSize;
						}
					}
				}

				// The index and header sizes follow the shift: file size, meta size and non-raw
				// size, the fields importMapExtract writes at 0x08, 0x18 and 0x1C.
				tagStore.rebuildIndexTableOldWay();
				mapHeader.fileSize = raf.length();
				raf.putUInt(0x08, mapHeader.fileSize);
				mapHeader.metaSize += tagEndOffsetShiftSize;
				raf.putUInt(0x18, mapHeader.metaSize);
				mapHeader.nonRawSize += tagEndOffsetShiftSize;
				raf.putUInt(0x1C, mapHeader.nonRawSize);
				Fixer.fixMap(this);
			}
		}
	}

	/**
	 * Copies chunk into block at at and, when recursively, its reflexives' chunks from end on,
	 * pointing its reflexives at them (address blockAddress is block's first byte); without
	 * recursively its reflexives are left empty. Returns where the next chunks may go.
	 */
	static int layChunk(ChunkHandler.Chunk chunk, byte[] block, int at, int end, long blockAddress, boolean recursively) {
		// The chunk's own bytes, nested fields included, are copied first; each nested field is
		// then overwritten below.
		System.arraycopy(chunk.data, 0, block, at, chunk.data.length);
		RandomAccessBuffer rab = new RandomAccessBuffer(block, ByteOrder.LITTLE_ENDIAN);
		for (ChunkHandler.MappedReflexive nested : chunk.reflexives) {
			int count = recursively ? nested.chunks.size() : 0;
			int start = end;
			// end moves past the whole nested array before recursing, so deeper chunks land after
			// it. For example, with end 0x40, two 8-byte nested chunks go at 0x40 and 0x48, and
			// their own nested data starts at 0x50.
			end += count * nested.reflexive.getChunkSize();
			rab.writeInt(at + nested.reflexive.getOffset(), count);
			// An empty nested array gets pointer 0.
			rab.writeUInt(at + nested.reflexive.getOffset() + 4, count > 0 ? blockAddress + start : 0);
			for (int j = 0; j < count; j++) {
				end = layChunk(nested.chunks.get(j), block, start + j * nested.reflexive.getChunkSize(), end, blockAddress, recursively);
			}
		}
		return end;
	}

	/**
	 * Follows the reflexive's steps from the tag header, buffering each step's chunk in turn, then
	 * buffers the requested chunk and builds a Chunk tree for it. Each reflexive field is read
	 * relative to the current window, which after the first step holds only the previous step's
	 * chunk.
	 */
	@Override
	public ChunkHandler.UsableChunk getChunk(TagInstance tag, IndexedReflexiveChunk reflexive) throws Exception {
		CompliedHalo2TagInstance castedTag = (CompliedHalo2TagInstance) tag;
		ArrayList<IndexedReflexiveChunk> steps = reflexive.reflexive.getSteps();
		raf.buffer(tag.getOffset(), tag.getHeaderSize());
		for(int i = 0; i < steps.size(); i++) {
			IndexedReflexiveChunk step = steps.get(i);
			int chunkCount = raf.getBuffedInt(step.reflexive.reflexive.getOffset());
			long pointer = raf.getBuffedUInt(step.reflexive.reflexive.getOffset() + 4) - castedTag.getMagic();
			

			// Throws only when both the count and the pointer are unusable.
			if(chunkCount <= 0 && (pointer <= 0 || pointer >= raf.length())) {
				throw new Exception("Failed to find chunk reflexive ERROR");
			}
			raf.buffer(pointer + (step.chunkIndex * step.reflexive.reflexive.getChunkSize()), step.reflexive.reflexive.getChunkSize());
		}
		int chunkCount = raf.getBuffedInt(reflexive.reflexive.reflexive.getOffset());
		long pointer = raf.getBuffedUInt(reflexive.reflexive.reflexive.getOffset() + 4) - castedTag.getMagic();

		// The final array must have a count not below chunkIndex and a pointer inside the file, or
		// an exception is thrown.
		if(chunkCount >= reflexive.chunkIndex && pointer > 0 && pointer < raf.length()) {
			raf.buffer(pointer + (reflexive.reflexive.reflexive.getChunkSize() * reflexive.chunkIndex), reflexive.reflexive.reflexive.getChunkSize());
			// buildChunk gets the window's bytes and may rebuffer raf while it loads nested
			// arrays.
			ChunkHandler.Chunk chunk = buildChunk(castedTag, raf, raf.fileBuffer, reflexive.reflexive.reflexive);
			return new ChunkHandler.UsableChunk(castedTag, reflexive, chunk);
		} else {
			throw new Exception("Failed to find chunk reflexive ERROR");
		}
	}
	
	/**
	 * Copies one chunk's bytes into a Chunk, resolves its index values to display strings and
	 * loads each nested reflexive's chunks from rw recursively. chunk.reflexives gets one
	 * MappedReflexive per plugin reflexive, in plugin order, even when the array is empty or its
	 * pointer is outside the file.
	 */
	public static ChunkHandler.Chunk buildChunk(CompliedHalo2TagInstance tag, RandomAccessFileSP rw, byte[] data, Plugin.Reflexive reflexive) throws Exception {
		// Gets the upper level values
		ChunkHandler.Chunk chunk = new ChunkHandler.Chunk(data);
		RandomAccessBuffer rab = new RandomAccessBuffer(data, ByteOrder.LITTLE_ENDIAN);
		ArrayList<Plugin.Value> ivs = Plugin.getValuesOfType(reflexive.getValues(), Plugin.IndexValue.class.getName());
		for (int i = 0; i < ivs.size(); i++) {
			Plugin.IndexValue iv = (Plugin.IndexValue) ivs.get(i);


			// Type 0 is read as a script ID from 4 bytes, TYPETAG as a 4-character category name
			// and TYPEID as a tag ID. A value with no match shows as "<NULL>", and other index
			// types add no pointer.
			if (iv.getType() == (byte) 0) {
				ScriptIDTable.ScriptIDInstance scriptID = tag.getMap().scriptIDTable.getScriptID(rab.readBytes(iv.getOffset(), 4));
				if(scriptID == null) {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, "<NULL>"));
				} else {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, scriptID.string));
				}
			} else if (iv.getType() == Plugin.IndexValue.TYPETAG) {
				TagCategory cat = (TagCategory) tag.getMap().getTagStore().getTagCategory(rab.readString(iv.getOffset(), 4, true));
				if(cat == null) {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, "<NULL>"));
				} else {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, cat.type));
				}
			} else if(iv.getType() == Plugin.IndexValue.TYPEID){
				TagInstance tagp = tag.getMap().getTagStore().getTagInstanceByID(rab.readUInt(iv.getOffset()));
				if(tagp == null) {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, "<NULL>"));
				} else {
					chunk.pointers.add(new ChunkHandler.IndexPointer(iv, tagp.getFullPath()));
				}
			}
		}
		
		List<Plugin.Reflexive> reflexives = reflexive.getReflexives();
		for(int i = 0; i < reflexives.size(); i++) {
			Plugin.Reflexive nested = reflexives.get(i);
			int chunkCount = rab.readInt(nested.getOffset());
			long nestedPointer = rab.readUInt(nested.getOffset() + 4) - tag.getMagic();
			ChunkHandler.MappedReflexive nestedReflexive = new ChunkHandler.MappedReflexive(nested);
			
			// Nested arrays are loaded only with a positive count and a true pointer inside the
			// file.
			if(chunkCount > 0 && nestedPointer > 0 && nestedPointer < rw.length()) {
				// move Data to the nested space
				
				rw.buffer(nestedPointer, chunkCount * nested.getChunkSize());
				
				// Buffe the stuff
				RandomAccessBuffer rab2 = new RandomAccessBuffer(rw.fileBuffer, ByteOrder.LITTLE_ENDIAN);
				
				// Loop the chunkcount
				for(int j = 0; j < chunkCount; j++) {
					nestedReflexive.chunks.add(buildChunk(tag, rw, rab2.readBytes(j * nested.getChunkSize(), nested.getChunkSize()), nested));
				}
			}
			chunk.reflexives.add(nestedReflexive);
		}
		return chunk;
	}

	/**
	 * Lists every place in tag headers and their reflexive chunks where the target's ID appears as
	 * an aligned word. The meta section is loaded once into rab and the raf window is dropped, so
	 * the scan reads only rab, positioned from metaStart. sbsp and ltmp tags are not scanned, and
	 * a type with no plugin throws.
	 */
	@Override
	public ArrayList<TagReference> tagReferenceScan(TagInstance tag) throws Exception {
		CompliedHalo2TagInstance castedTag = (CompliedHalo2TagInstance) tag;
		// Meta runs from the end of the index to the end of the file, and its size is cast to int.
		long metaStart = mapHeader.indexSize + mapHeader.indexOffset;
		int metaSize = (int) (raf.length() - metaStart);
		
		raf.buffer(metaStart, metaSize);
		RandomAccessBuffer rab = new RandomAccessBuffer(raf.fileBuffer, ByteOrder.LITTLE_ENDIAN);
		raf.killBuffer();
		
		HashMap<String, Plugin> plugins = PluginContainer.halo2ReflexiveMap;
		ArrayList<TagReference> references = new ArrayList<TagReference>();
		for(int i = 0; i < tagStore.getTagCount(); i++) {
			CompliedHalo2TagInstance tagScanning = tagStore.getTagInstance(i);
			if(!tagScanning.type.equals("sbsp") && !tagScanning.type.equals("ltmp")) {
				Plugin plugin = plugins.get(tagScanning.type);		
				scanReflexiveForReference(castedTag, tagScanning, references, plugin.getReflexives(), null, rab, (int) (tagScanning.getOffset() - metaStart), tagScanning.getHeaderSize(), metaStart);	
			}
		}
		return references;
	}
	
	/**
	 * Tests each aligned word of one block against the target ID and records the block's path
	 * (null for the header) and the word's position in the block. It then does the same for every
	 * chunk of each plugin reflexive in range. Read failures on words are printed and skipped,
	 * while failures reading a reflexive field propagate.
	 */
	private static void scanReflexiveForReference(CompliedHalo2TagInstance target, CompliedHalo2TagInstance scaned, ArrayList<TagReference> references, List<Plugin.Reflexive> values, IndexedReflexiveChunk pathWay, RandomAccessBuffer rab,int offset,int size, long metaStart) {
		// Stops when fewer than 4 bytes remain; e.g. size 10 tests positions 0 and 4.
		for(int i = 0; (size - i) / 4 > 0; i += 4) {
			try {
				long id = rab.readUInt(offset + i);
				if(id == target.id) {
					references.add(new TagReference(target, scaned, pathWay, i));
				}
			}catch (Exception ex) {
				System.out.println("Failed on " + scaned.toString());
				ex.printStackTrace();
			}
		
		}
		
		for (int i = 0; i < values.size(); i++) {
			Plugin.Reflexive reflexive = values.get(i);
			
			// Reflexive fields are relative to the block being scanned
			int chunkCount = rab.readInt(offset + reflexive.getOffset());
			long pointer = rab.readUInt(offset + reflexive.getOffset() + 4) - scaned.getMagic();
			
			// A true pointer is followed only if it lies strictly after metaStart and inside rab.
			if(chunkCount > 0 && pointer - metaStart > 0 && pointer - metaStart < rab.getSize()) {
				IndexedReflexive parent = new IndexedReflexive(pathWay, reflexive);
				for(int j = 0; j < chunkCount; j++) {
					scanReflexiveForReference(target, scaned, references, reflexive.getReflexives(), new IndexedReflexiveChunk(parent, j), rab, (int)(pointer - metaStart) + (j * reflexive.getChunkSize()), reflexive.getChunkSize(),metaStart);
				}
			}
		}
	}

	/**
	 * The block alignment peformReflexiveChange pads an added block to.
	 */
	@Override
	public int padToSize() {
		return 512;
	}

}
