package com.dalrolin.halo.skeleton;

import com.obnetor.extendedUtils.TwoWayHashMap;
import com.dalrolin.ChunkHandler;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.extractAndImport.MapExtractListener;
import com.dalrolin.halo.extractAndImport.MapInjectListener;
import com.dalrolin.pluginSystem.Plugin;

import io.DataContainer;
import io.MetaDataContainer;
import io.MetaSever;
import io.ReflexiveDataContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class Map {
	public File file;
	public ArrayList<MapListener> mapListeners;
	public MetaSever metaSever;

	public ArrayList<MapExtra> mapExtras;
	/**
	 * Both lookup tables are filled only by addMapExtra, together with the mapExtras list.
	 */
	public HashMap<String, MapExtra> mapExtrasByName;
	public HashMap<String, MapExtra> mapExtrasByClass;

	public static enum MapVersion {
		HALO1_XBOX,
		HALO1_PC,
		HALO1_CE,
		HALO2_XBOX,
		HALO2_VISTA,
		HALO2_CE,
		HALO3_XBOX;

		/**
		 * Each table maps in both directions between a key and a constant: numeric code, display
		 * string or one-word string.
		 */
		public static final TwoWayHashMap<Integer, MapVersion> INTVERSION;
		public static final TwoWayHashMap<String, MapVersion> STRING1MAPVERSION;
		public static final TwoWayHashMap<String, MapVersion> STRING2MAPVERSION;

		static {
			INTVERSION = new TwoWayHashMap<Integer, MapVersion>();
			STRING1MAPVERSION = new TwoWayHashMap<String, MapVersion>();
			STRING2MAPVERSION = new TwoWayHashMap<String, MapVersion>();

			// Only four of the seven constants are registered; HALO2_VISTA, HALO2_CE and
			// HALO3_XBOX have no entries in these tables.
			add(5, "Halo 1 Xbox", "Halo1Xbox", HALO1_XBOX);
			add(7, "Halo 1 PC / Mac", "Halo1PC", HALO1_PC);
			add(609, "Halo 1 CE", "Halo1CE", HALO1_CE);
			add(8, "Halo 2 Xbox", "Halo2Xbox", HALO2_XBOX);

		}

		public static void add(int intVersion, String s1Version, String s2Version, MapVersion mapVersion) {
			INTVERSION.put(intVersion, mapVersion);
			STRING1MAPVERSION.put(s1Version, mapVersion);
			STRING2MAPVERSION.put(s2Version, mapVersion);
		}

		public static String enumVersionToDisplayStringVersion(MapVersion mapVersion) {
			return STRING1MAPVERSION.getKey(mapVersion);
		}

		public static MapVersion displayStringVersionToEnumVersion(String version) {
			return STRING1MAPVERSION.getValue(version);
		}

		public static int enumVersionToIntVersion(MapVersion mapVersion) {
			return INTVERSION.getKey(mapVersion);
		}

		public static MapVersion intVersionToEnumVersion(int version) {
			return INTVERSION.getValue(version);
		}

		public static MapVersion oneWordStringVersiontoEnumVersion(String version) {
			return STRING2MAPVERSION.getValue(version);
		}

		public static String enumVersionToOneWordString(MapVersion version) {
			return STRING2MAPVERSION.getKey(version);
		}
	}

	/**
	 * All collections start empty; listeners and extras are added later through their add methods.
	 */
	public Map(File file) {
		this.file = file;
		metaSever = new MetaSever();
		mapListeners = new ArrayList<MapListener>();

		mapExtras = new ArrayList<MapExtra>();

		mapExtrasByName = new HashMap<String, MapExtra>();

		mapExtrasByClass = new HashMap<String, MapExtra>();
	}

	// Importation
	public abstract void importMapExtract(MapExtract extract, boolean recursive, boolean duplicate,
			String suffix, boolean raw, MapInjectListener listener);

	public abstract MapExtract exportMapExtract(TagInstance tag, boolean recursive, boolean raw,
			MapExtractListener listener);

	public abstract ArrayList<TagReference> tagReferenceScan(TagInstance tag) throws Exception;

	public abstract int padToSize();

	/**
	 * Rounds up to the next multiple of padToSize(), which must be nonzero; e.g. size 10 with
	 * padToSize 8 leaves remainder 2 and returns 6, while size 16 returns 0.
	 */
	public int paddingSize(int size) {
		int remander = size % padToSize();

		if (remander != 0) {
			return padToSize() - remander;
		}

		return 0;
	}

	public File getMapFile() {
		return file;
	}

	// MapExtra

	public int mapExtrasCount() {
		return mapExtras.size();
	}

	public MapExtra getMapExtra(int index) {
		return mapExtras.get(index);
	}

	public MapExtra getMapExtra(String name) {
		return mapExtrasByName.get(name);
	}

	/**
	 * A later extra with the same name or the same simple class name replaces the earlier one in
	 * the lookup tables, but both stay in the list.
	 */
	public void addMapExtra(MapExtra mapExtra) {
		mapExtras.add(mapExtra);
		mapExtrasByName.put(mapExtra.getName(), mapExtra);
		mapExtrasByClass.put(mapExtra.getClass().getSimpleName(), mapExtra);
	}

	// MapListeners

	public void mapChangeThrown(MapChange mapChange) {
		// Listeners are called in the order they were added, on the caller's thread; an exception
		// from one stops the listeners after it.
		for (int i = 0; i < mapListeners.size(); i++) {
			mapListeners.get(i).mapChangeTriggered(mapChange);
		}
	}

	public void addMapListener(MapListener mapListener) {
		mapListeners.add(mapListener);
	}

	/**
	 * Removes the first listener equal to the argument; nothing changes if it is absent.
	 */
	public void removeListener(MapListener mapListener) {
		mapListeners.remove(mapListener);
	}

	// Tags

	public abstract TagStore getTagStore();

	// Core Abstracts

	public abstract MapHeader getMapHeader();

	public abstract RawHandler getRawMap();

	public abstract MetaDataContainer openMetaDataContainer(TagInstance tag, boolean raw) throws Exception;

	public abstract ReflexiveDataContainer getReflexiveContainer(TagInstance tag, IndexedReflexive reflexive,
			Object reflexiveID, int chunkCount, boolean raw) throws Exception;

	public abstract void peformReflexiveChange(ReflexiveChange change) throws Exception;

	public abstract ChunkHandler.UsableChunk getChunk(TagInstance tag, IndexedReflexiveChunk indexedReflexiveChunk)
			throws Exception;

	// decompliers etc.

	public abstract void decomplie(File file) throws Exception;

	public abstract void complie(File file) throws Exception;

	/**
	 * Base for the edits passed to peformReflexiveChange, naming the reflexive path and the tag it
	 * applies to.
	 */
	public static abstract class ReflexiveChange {
		public IndexedReflexive reflexive;
		public TagInstance tag;

		public ReflexiveChange(IndexedReflexive reflexive, TagInstance tag) {
			this.reflexive = reflexive;
			this.tag = tag;
		}
	}

	/**
	 * Stores the chunk data and placement options for an add; applying them is left to
	 * peformReflexiveChange.
	 */
	public static class ChunkAddReflexiveChange extends ReflexiveChange {
		public ChunkHandler.UsableChunk usableChunk;
		public int insertPoint;
		public boolean recursively;
		public boolean overwrite;
		public int amount;

		public ChunkAddReflexiveChange(IndexedReflexive reflexive, TagInstance tag, ChunkHandler.UsableChunk usableChunk,
				int insertPoint, boolean recursively, boolean overwrite, int amount) {
			super(reflexive, tag);
			this.usableChunk = usableChunk;
			this.insertPoint = insertPoint;
			this.recursively = recursively;
			this.overwrite = overwrite;
			this.amount = amount;
		}

	}

	/**
	 * Stores the start index, count and recursion flag for a removal handled by
	 * peformReflexiveChange.
	 */
	public static class ChunkRemoveReflexiveChange extends ReflexiveChange {
		public int startIndex;
		public boolean recursively;
		public int amount;

		public ChunkRemoveReflexiveChange(IndexedReflexive reflexive, TagInstance tag, int startIndex,
				boolean recursively, int amount) {
			super(reflexive, tag);
			this.startIndex = startIndex;
			this.recursively = recursively;
			this.amount = amount;
		}

	}

	/**
	 * A reflexive located through the chunk that contains it.
	 */

	public static class IndexedReflexive {
		/**
		 * Null for a top-level reflexive; otherwise the chunk of the enclosing reflexive.
		 */
		public IndexedReflexiveChunk parent;

		public Plugin.Reflexive reflexive;

		public IndexedReflexive(IndexedReflexiveChunk parent, Plugin.Reflexive reflexive) {
			this.parent = parent;
			this.reflexive = reflexive;
		}

		/**
		 * Builds the path recursively through the parent chunks; e.g. a top reflexive "a", its
		 * chunk 2 and a nested reflexive "b" print as "a : 2 -> b".
		 */
		public String toString() {
			if (parent != null) {
				return parent.toString() + " -> " + reflexive.name;
			}

			return reflexive.name;

		}

		/**
		 * Creates a new chunk link on each call; the index is not checked against any chunk count.
		 */
		public IndexedReflexiveChunk getChunk(int chunkIndex) {
			return new IndexedReflexiveChunk(this, chunkIndex);
		}

		/**
		 * Walks up through the parent chunks, inserting each at the front so the outermost chunk
		 * comes first; this reflexive itself is excluded, and a top-level reflexive gives an empty
		 * list.
		 */
		public ArrayList<IndexedReflexiveChunk> getSteps() {
			ArrayList<IndexedReflexiveChunk> steps = new ArrayList<IndexedReflexiveChunk>();
			IndexedReflexiveChunk temp = parent;

			while (temp != null) {
				steps.add(0, temp);
				temp = temp.reflexive.parent;
			}

			return steps;
		}
	}

	/**
	 * A specific chunk of an indexed reflexive.
	 */

	public static class IndexedReflexiveChunk {
		public IndexedReflexive reflexive;

		public int chunkIndex;

		public IndexedReflexiveChunk(IndexedReflexive reflexive, int chunkIndex) {
			this.reflexive = reflexive;
			this.chunkIndex = chunkIndex;
		}

		public String toString() {
			return reflexive.toString() + " : " + chunkIndex;
		}
	}

	/**
	 * A reference from an offset inside a chunk of one tag to another tag.
	 */

	public static class TagReference {
		public TagInstance referencedTag;
		public TagInstance referenceContainer;
		public IndexedReflexiveChunk reflexivePathWay;
		public int offset;

		public TagReference(TagInstance referencedTag, TagInstance referenceContainer,
				IndexedReflexiveChunk reflexivePathWay, int offset) {
			this.referencedTag = referencedTag;
			this.referenceContainer = referenceContainer;
			this.reflexivePathWay = reflexivePathWay;
			this.offset = offset;
		}

		/**
		 * Printed as container path - chunk path - offset --> referenced tag.
		 */
		public String toString() {
			return referenceContainer.getFullPath() + " - " + reflexivePathWay + " - " + offset + " --> "
					+ referencedTag;
		}

	}

	// Scans

	public abstract int[] getAvailableScanTypes();

	/**
	 * Scan methods are keyed by the int types from getAvailableScanTypes, and getKeys lists the
	 * keys valid for one type.
	 */
	public abstract String getScanName(int scanType);

	public abstract int[] getKeys(int scanType);

	public abstract String getKeyName(int scanType, int key);

	public abstract Object[] doScan(int scanType, DataContainer container, TagInstance tag) throws Exception;

	public abstract Object[] getOptions(int scanType, Object[] previousReturn);

	public abstract Object getNull(int scanType, int key);

	public abstract void saveScanValue(int scanType, DataContainer container, ScanFind find, Object[] itemOptions)
			throws Exception;

	public abstract void fixMap(Object factory, long dataLength, int headerSize);


	@Override
	public String toString() {
		// The version name comes from MapHeader.VERSIONNAMES, not from MapVersion, so an unlisted
		// version code prints as "null".
		return MapHeader.VERSIONNAMES.get(getMapHeader().getVersion()) + " - " + getMapHeader().getDisplayMapType() + " - " + getMapHeader().getDisplayName() + " ("
				+ file.getPath() + ")";
	}

	//// shared functions.

	/**
	 * Generates the actual ammount of padding needed given the size and the finsih
	 * rule.
	 *
	 * @param size    Size
	 * @param padToSize the rule for finishing pad
	 * @return the ammount of bytes to pad.
	 */

	public static int paddingSizeGenerator(int size, int padToSize) {
		// Same rounding as paddingSize, with the multiple passed in; e.g. size 10 with padToSize 4
		// returns 2, and padToSize must be nonzero.
		if (size % padToSize == 0) {
			return 0;
		}

		return padToSize - (size % padToSize);
	}

	/**
	 * Generates the a byte[] of a specific value to fill
	 *
	 * @param size    Size
	 * @param fill the value to fill
	 * @return an array with all bytes set to a the same value;
	 */

	public static byte[] paddingGenerator(int size, byte fill) {
		// A negative size throws NegativeArraySizeException; a size of 0 returns an empty array.
		byte[] padding = new byte[size];

		for (int i = 0; i < size; i++) {
			padding[i] = fill;
		}

		return padding;
	}

	public static class DecompliedChunk {
		public byte[] data;
		public DecompliedReflexive[] decompliedReflexives;

		/**
		 * Adds this chunk's data bytes to everything nested beneath it; e.g. 20 bytes plus one
		 * reflexive of two 8-byte chunks gives 36. Both fields must be set first, since no
		 * constructor fills them.
		 */
		public int spaceNeeded() {
			int size = data.length;

			for (int i = 0; i < decompliedReflexives.length; i++) {
				size += decompliedReflexives[i].spaceNeeded();
			}

			return size;
		}

	}

	public static class DecompliedTag extends DecompliedChunk {
		public String tagClass;
		public String path;

		public DecompliedTag(String tagClass, String path) {
			this.tagClass = tagClass;
			this.path = path;
		}
	}

	public static class DecompliedReflexive {
		public Plugin.Reflexive reflexive;

		public ArrayList<DecompliedChunk> chunks;

		public DecompliedReflexive(Plugin.Reflexive reflexive) {
			this.reflexive = reflexive;

			chunks = new ArrayList<DecompliedChunk>();
		}

		/**
		 * An empty chunk list gives 0.
		 */
		public int spaceNeeded() {
			int size = 0;

			for (int i = 0; i < chunks.size(); i++) {
				size += chunks.get(i).spaceNeeded();
			}

			return size;
		}

	}
}
