/*
 * Groups raw data chunks by integer raw type and works out the file span of each group.
 * addRawChunk sends a chunk to the RawTypeTable for its type, creating and registering that table
 * on first use. Each container sorts its members lazily, only when an offset is asked for after an
 * add. Spans roll up: a table spans its chunks, an ExtendedRawBlock spans its tables, and a
 * CollectiveRawTypeTable spans its blocks, each from first member start to last member end.
 * Subclasses supply type names and parse a tag's raw data.
 */
package com.dalrolin.halo.skeleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class RawHandler {
	public Map map;
	/**
	 * Kept in step by addRawTable: the list keeps insertion order and the map holds one table per
	 * raw type.
	 */
	public ArrayList<RawTypeTable> rawTables;
	public HashMap<Integer, RawTypeTable> rawTablesByRawType;
	
	public RawHandler(Map map){
		this.map = map;
		rawTables = new ArrayList<RawTypeTable>();
		rawTablesByRawType = new HashMap<Integer, RawTypeTable>();
	}
	
	
	/**
	 * A table is created only when none is mapped for rawType, so two calls with type 3 make one
	 * table holding both chunks.
	 */
	public void addRawChunk(int rawType, RawChunk rawBlock){
		RawTypeTable rawTable = rawTablesByRawType.get(rawType);
		if (rawTable == null){
			rawTable = createRawTable(rawType);
			addRawTable(rawTable);
		}
		rawTable.addChunk(rawBlock);
	}
	
	
	
	
	/**
	 * Subclasses can override this to return another RawTypeTable subtype, named through
	 * getRawTypeName.
	 */
	public RawTypeTable createRawTable(int rawType){
		return new RawTypeTable(rawType, getRawTypeName(rawType));
	}
	
	public abstract String getRawTypeName(int rawType);

	
	/**
	 * A second table with an existing rawType replaces the map entry, but both stay in the list.
	 */
	public void addRawTable(RawTypeTable rawTable){
		rawTables.add(rawTable);
		rawTablesByRawType.put(rawTable.rawType, rawTable);
	}
	
	public abstract Object getParsedRawObject(TagInstance tag) throws Exception;
	
	/**
	 * A raw type table made up of extended raw blocks, 
	 * each looked up by its id.
	 */
	public class CollectiveRawTypeTable extends RawTypeTable{
		private ArrayList<ExtendedRawBlock> rawTables;
		public HashMap<String, ExtendedRawBlock> rawTablesByRawType;
		public boolean needsSorting = false;
		
		public CollectiveRawTypeTable(int rawType, String name) {
			super(rawType, name);
			rawTables = new ArrayList<ExtendedRawBlock>();
			rawTablesByRawType = new HashMap<String, ExtendedRawBlock>();

		}
		
		
		public long getRawStart(){
			figureOffsets();
			return startOffset;
		}
		
		public long getInjectOffset(){
			figureOffsets();
			return injectOffset;
		}
		
		public ExtendedRawBlock getRawBlock(int index){
			return rawTables.get(index);
		}
		
		public int getRawBlockCount(){
			return rawTables.size();
		}
		
		/**
		 * Works on this class's own block list, not on the inherited chunks. With no blocks, the
		 * offsets keep their previous values, which start at 0.
		 */
		public void figureOffsets(){
			if (needsSorting){
				Collections.sort(rawTables);
				needsSorting = false;
			}
			if (rawTables.size() != 0){
				ExtendedRawBlock lastRawBlock = rawTables.get(rawTables.size() - 1);
				
				// The end is the last block's end, its start plus its size. For example, 0x1000
				// plus 0x200 gives 0x1200.
				injectOffset = lastRawBlock.getEndOffset();
				
				startOffset = rawTables.get(0).getRawStart();
			}
			
		}
		
		/**
		 * For a first block start of 0x1000 and a last block end of 0x1800 this gives 0x800; the
		 * long difference is narrowed to int.
		 */
		public int sizeInMap() {
			return (int)(getInjectOffset() - getRawStart());
		}
		
		/**
		 * The id map is keyed by block id, and sorting waits for the next offset query.
		 */
		public void addRawTable(ExtendedRawBlock rawTable){
			rawTables.add(rawTable);
			rawTablesByRawType.put(rawTable.id, rawTable);
			needsSorting = true;
		}
		
		
		
		@Override
		public int compareTo(Object o) {
			RawTypeTable otherRaw = (RawTypeTable)o;
			return (int)(getRawStart() - otherRaw.getRawStart());
		}
		
		
	}
	
	/**
	 * Groups raw type tables under a type and a string id, and orders blocks by start offset.
	 */
	public class ExtendedRawBlock implements Comparable{
		private ArrayList<RawTypeTable> rawTables;
		public HashMap<Integer, RawTypeTable> rawTablesByRawType;
		public int type;
		public String id;
		public long startOffset;
		public long injectOffset;
		public boolean needsSorting = false;
		
		
		public ExtendedRawBlock(int type, String id) {
			super();
			this.type = type;
			this.id = id;
			this.rawTables = new ArrayList<RawTypeTable>();
			this.rawTablesByRawType = new HashMap<Integer, RawTypeTable>();
		}
		
		public long getRawStart(){
			figureOffsets();
			return startOffset;
		}

		public void addRawTable(RawTypeTable rawTable){
			rawTables.add(rawTable);
			rawTablesByRawType.put(rawTable.rawType, rawTable);
			needsSorting = true;
		}
		
		public RawTypeTable getChunk(int index){
			return rawTables.get(index);
		}
		
		public int getChunkCount(){
			return rawTables.size();
		}
		
		public long getEndOffset(){
			figureOffsets();
			return injectOffset;
		}
		
		/**
		 * Sorts the tables by start offset only when something was added. startOffset becomes the
		 * first table's start and injectOffset the last table's end.
		 */
		public void figureOffsets(){
			if (needsSorting){
				Collections.sort(rawTables);
				needsSorting = false;
			}
			if (rawTablesByRawType.size() != 0){
				startOffset = rawTables.get(0).getRawStart();
				injectOffset = rawTables.get(rawTables.size() - 1).getInjectOffset();
			}
			
		}
		
		public int sizeInMap() {
			return (int)(getEndOffset() - getRawStart());
		}
		
		
		@Override
		public int compareTo(Object o) {
			ExtendedRawBlock otherRaw = (ExtendedRawBlock)o;
			return (int)(getRawStart() - otherRaw.getRawStart());
		}
		
		
		
	}
	
	
	/**
	 * Holds the chunks of one raw type. Each add marks the list unsorted, and the next offset
	 * query sorts it by chunk offset once before working out the span.
	 */
	public class RawTypeTable implements Comparable{

		private ArrayList<RawChunk> chunks;
		public int rawType;
		public String name;
		public long startOffset;
		public long injectOffset;
		public boolean needsSorting = false;		
		
		public RawTypeTable(int rawType, String name){
			this.chunks = new ArrayList<RawChunk>();
			this.rawType = rawType;
			this.name = name;
		}
		
		public void addChunk(RawChunk rawBlock){
			chunks.add(rawBlock);
			needsSorting = true;
		}
		public RawChunk getChunk(int index){
			return chunks.get(index);
		}
		
		public int getChunkCount(){
			return chunks.size();
		}
		
		public long getRawStart(){
			figureOffsets();
			return startOffset;
		}
		
		public long getInjectOffset(){
			figureOffsets();
			return injectOffset;
		}

		public void figureOffsets(){
			if (needsSorting){
				Collections.sort(chunks);
				needsSorting = false;
			}
			// With no chunks, both offsets keep their previous values, 0 for a new table.
			if (chunks.size() != 0){
				RawChunk lastChunk = chunks.get(chunks.size() - 1);
				// Chunks at 0x800 and 0x400 sort to 0x400, 0x800, so start is 0x400. If the last
				// chunk's map size is 0x200, the end is 0xA00.
				injectOffset = lastChunk.offset + lastChunk.getChunkSizeInMap();
				startOffset = chunks.get(0).offset;
			}
			
		}
		
		public int sizeInMap() {
			return (int)(getInjectOffset() - getRawStart());
		}
		
		@Override
		public int compareTo(Object o) {
			RawTypeTable otherRaw = (RawTypeTable)o;
			return (int)(getRawStart() - otherRaw.getRawStart());
		}
		
	}
	
	public class RawChunk implements Comparable{
		
		public long offset;
		public int size;
		public TagInstance tag;
		public int offsetPointer;
		
		public RawChunk(long offset, int size, TagInstance tag, int offsetPointer){
			this.offset = offset;
			this.size = size;
			this.tag = tag;
			this.offsetPointer = offsetPointer;
		}
		
		public int getChunkSize(){
			return size;
		}
		
		/**
		 * Adds whatever the handler's map reports as padding for this size. Size 0x1E0 with
		 * padding 0x20 gives 0x200, and tables use this value to find their end.
		 */
		public int getChunkSizeInMap(){
			return size + map.paddingSize(size);
		}
		
		@Override
		public int compareTo(Object o) {
			RawChunk otherRaw = (RawChunk)o;
			return (int)(offset - otherRaw.offset);
		}
		

		
	}
	
	
	
	
}
