/*
 * Reads the tag index of a compiled Halo 2 map into tag instances, and writes the index entries,
 * the path table and the path-offset table back after the tags change. The constructor reads a
 * 32-byte index header, then the path strings from the file table, then objectCount 16-byte
 * entries (4-character type, ID, offset, meta size), and pairs entry i with path i. Every tag goes
 * through addTag, which keeps the tag list, the path and ID lookups and the per-type categories in
 * step. The rebuild methods use raf.shift to resize regions, update header fields, and share the
 * entry start that genRealTagOffset computes.
 */
package com.dalrolin.halo.halo2.complied;

import Exceptions.io.FileException;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.Halo2Map;
import com.dalrolin.halo.halo2.Halo2TagCategory;
import com.dalrolin.halo.halo2.Halo2TagStore;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;

import io.RandomAccessBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompliedHalo2TagStore extends Halo2TagStore {
	CompliedHalo2Map map;
	/**
	 * Reads seven unsigned 32-bit fields and a 4-character string from the index header through
	 * the outer store's raf, so raf must already be set when it is built.
	 */
	public class IndexHeader {
		CompliedHalo2Map map;
		public long 
			primaryMagicConstantMagic, 
			tagListCount, 
			objectIndexOffset,
			scenarioID, 
			tagIDStart,
			unknown, 
			objectCount;
		public String tags;

		public IndexHeader(CompliedHalo2Map map) throws FileException {
			this.map = map;

				try {
					// The 32-byte window holds the seven 4-byte fields plus the 4-byte string read
					// below.
					raf.buffer(map.mapHeader.indexOffset, 32);
				} catch (IOException e) {
					throw new FileException(e, null, map.mapHeader.indexOffset, true, 0);
				}

			primaryMagicConstantMagic = raf.getBuffedUInt();
			tagListCount = raf.getBuffedUInt();
			objectIndexOffset = raf.getBuffedUInt();
			scenarioID = raf.getBuffedUInt();
			tagIDStart = raf.getBuffedUInt();
			unknown = raf.getBuffedUInt();
			objectCount = raf.getBuffedUInt();
			tags = raf.getBuffedString(4, true);
			raf.killBuffer();
		}
	}
	/**
	 * Column identifiers for a tag table view; getDisplayName gives each one a heading, and
	 * isEditable allows editing only of the path column.
	 */
	public static final int 
	TAGNUMBER_DISPLAY = 0, 
	TAGTYPE_DISPLAY  = 1, 
	TAGPATH_DISPLAY  = 2, 
	TAGID_DISPLAY  = 3, 
	TAGOFFSET_DISPLAY = 4, 
	TAGMETASIZE_DISPLAY = 5,
	TAGHEADERSIZE_DISPLAY = 6,
	TAGMAGIC_DISPLAY = 7;
	public static final int[] DISPLAYS = {
		TAGNUMBER_DISPLAY,
		TAGTYPE_DISPLAY,
		TAGPATH_DISPLAY,
		TAGID_DISPLAY,
		TAGOFFSET_DISPLAY,
		TAGMETASIZE_DISPLAY,
		TAGHEADERSIZE_DISPLAY,
		TAGMAGIC_DISPLAY
	};
	IndexHeader indexHeader;
	RandomAccessFileSP raf;

	public CompliedHalo2TagStore(CompliedHalo2Map map) throws FileException {
		super(map);
		this.map = map;
		raf = map.raf;

		// Must run after raf is assigned, because IndexHeader reads through this store's raf.
		indexHeader = new IndexHeader(map);
		try {
			raf.buffer(map.mapHeader.fileTableOffset, map.mapHeader.fileTableSize);
		} catch (IOException e) {
			throw new FileException(e, null, map.mapHeader.indexOffset, true, 0);
		}
		// Paths are kept in table order, and the entry loop below uses paths[i] for entry i, so
		// fileCount must be at least objectCount.
		String[] paths = new String[map.mapHeader.fileCount];
		for(int i = 0 ;i < map.mapHeader.fileCount ;i ++){
			paths[i] = raf.getBuffedString();
		}

		try {
			// Each entry is 16 bytes, so 1000 objects need a 16000-byte window.
			raf.buffer(genRealTagOffset(), (int)indexHeader.objectCount * 16);
		} catch (IOException e) {
			throw new FileException(e, null, map.mapHeader.indexOffset, true, 0);
		}
		for(int i = 0 ;i < indexHeader.objectCount;i++){

			String type = raf.getBuffedString(4, true);
			long id = raf.getBuffedUInt();
			long offset = raf.getBuffedUInt();
			int metaSize  = raf.getBuffedInt();

			// Every tag receives the map header's secondary magic at load time.
			CompliedHalo2TagInstance tag = new CompliedHalo2TagInstance(i, map, type, paths[i], offset, metaSize, id, map.mapHeader.secondaryMagic);
			addTag(tag);
		}


	}

	public CompliedHalo2Map getMap(){return map;}
	public CompliedHalo2TagInstance getTagInstance(int index){return (CompliedHalo2TagInstance)tags.get(index);}
	public CompliedHalo2TagInstance getTagInstanceByID(Object id){return (CompliedHalo2TagInstance)tagsByID.get(id);}

	@Override
	public boolean injectTag(TagInstance[] tags) {
		return false;
	}
	@Override
	public boolean physicalRemove(TagInstance tag) {
		return false;
	}

	/**
	 * Rebuilds the tag entry area to fit the current tag count and shifts the bytes after it when
	 * the padded size changes. indexSizePart1 is the part of the index before the first entry. For
	 * example, with indexSize 4096 and part1 152, the old area is 3944 bytes; if the new area is
	 * 4456 bytes, everything from trueOffset + 3944 moves by 512.
	 */
	public void rebuildIndexTableOldWay() throws Exception {

		CompliedHalo2MapHeader mapHeader = map.getMapHeader();

		long trueOffset = genRealTagOffset();

		long trueIndexOffset = mapHeader.raf.createOffset(mapHeader.indexOffset, mapHeader.outs).getOffsetUpdated();

		int  indexSizePart1 = (int)(trueOffset - trueIndexOffset);
		int totalSizeOld = mapHeader.indexSize - indexSizePart1;

		int neededSize = tags.size() * 16;
		// Padding is computed from the whole index length, part1 plus the entries, against a
		// 512-byte block.
		int paddingSize = Halo2Map.paddingSizeGenerator(indexSizePart1 + neededSize, 512);
		int totalSizeNew = neededSize + paddingSize;

		int totalIndexSizeNew = indexSizePart1 + totalSizeNew;

		if(totalSizeOld != totalSizeNew){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset, shiftDifference);
		}

		RandomAccessBuffer rab = new RandomAccessBuffer(new byte[totalSizeNew], ByteOrder.LITTLE_ENDIAN);

		for(int i = 0 ;i < tags.size() ;i++){
			CompliedHalo2TagInstance tag = getTagInstance(i);

			rab.writeString(i * 16, tag.type, 4, true);
			rab.writeUInt(i * 16 + 4, tag.id);
			// ltmp and sbsp entries are written with zero offset and size; every other tag writes
			// its own offset and size.
			if(tag.type.equals("ltmp") || tag.type.equals("sbsp")){
				rab.writeUInt(i * 16 + 8, 0);
				rab.writeInt(i * 16 + 12, 0);
			}else{
				rab.writeUInt(i * 16 + 8, tag.offset);
				rab.writeInt(i * 16 + 12, tag.size);
			}
		}
		rab.writeBytes(tags.size() * 16, Halo2Map.paddingGenerator(paddingSize, (byte)0));
		mapHeader.indexSize = totalIndexSizeNew;
		// The new total index size is written into the map header at byte 20.
		raf.putInt(20, mapHeader.indexSize);
		// The entries are written after the shift, so the area already has its new size.
		raf.writeBytes(trueOffset, rab.getBuffer());

	}

	/**
	 * Rewrites the tag entries in place without resizing. The old area is read first so that bytes
	 * past the last entry keep their content; this requires tags.size() * 16 to fit within
	 * totalSizeOld.
	 */
	public void rebuildIndexTable() throws Exception {

		CompliedHalo2MapHeader mapHeader = map.getMapHeader();

		long trueOffset = genRealTagOffset();

		long trueIndexOffset = mapHeader.raf.createOffset(mapHeader.indexOffset, mapHeader.outs).getOffsetUpdated();

		int  indexSizePart1 = (int)(trueOffset - trueIndexOffset);
		int totalSizeOld = mapHeader.indexSize - indexSizePart1;
		byte[] old = raf.getBytes(trueOffset, totalSizeOld);
		RandomAccessBuffer rab = new RandomAccessBuffer(old, ByteOrder.LITTLE_ENDIAN);

		for(int i = 0 ;i < tags.size() ;i++){
			CompliedHalo2TagInstance tag = getTagInstance(i);

			rab.writeString(i * 16, tag.type, 4, true);
			rab.writeUInt(i * 16 + 4, tag.id);
			if(tag.type.equals("ltmp") || tag.type.equals("sbsp")){
				rab.writeUInt(i * 16 + 8, 0);
				rab.writeInt(i * 16 + 12, 0);
			}else{
				rab.writeUInt(i * 16 + 8, tag.offset);
				rab.writeInt(i * 16 + 12, tag.size);
			}
		}

		raf.writeBytes(trueOffset, rab.getBuffer());

	}

	/**
	 * Rebuilds the path table from the current tag paths and resizes the region when its padded
	 * size changes. neededSize counts each path plus one terminating zero, so the paths "a/b" and
	 * "c" need 4 + 2 = 6 bytes.
	 */
	public void rebuildFileTable() throws Exception {

		CompliedHalo2MapHeader mapHeader = map.getMapHeader();
		long trueOffset = mapHeader.raf.createOffset(mapHeader.fileTableOffset, mapHeader.outs).getOffsetUpdated();
		int totalSizeOld = mapHeader.fileTableSize + Halo2Map.paddingSizeGenerator(mapHeader.fileTableSize, 512);

		int neededSize = 0;
		for(int i = 0 ;i < tags.size() ;i++){
			String path = tags.get(i).getPath();
			neededSize += path.length() + 1;
		}
		int totalSizeNew = neededSize + Halo2Map.paddingSizeGenerator(neededSize, 512);
		if(totalSizeOld != totalSizeNew){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset, shiftDifference);
		}
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		OutputStreamWriter tableWriter = new OutputStreamWriter(table);
		for(int i = 0; i < tags.size() ;i++){
			tableWriter.write(tags.get(i).getPath());
			tableWriter.write(0);
		}
		tableWriter.flush();
		// Appends zero bytes so the written table fills totalSizeNew exactly.
		table.write(Halo2Map.paddingGenerator(totalSizeNew - neededSize, (byte)0), 0, (totalSizeNew - neededSize));
		table.flush();
		byte[] tableData = table.toByteArray();
		// The header at byte 712 stores the unpadded size, while the file receives the padded
		// table.
		mapHeader.fileTableSize = neededSize;
		raf.putInt(712, mapHeader.fileTableSize);
		System.out.println("table offset" + trueOffset);
		raf.writeBytes(trueOffset, tableData);
	}
	/**
	 * Writes one little-endian 4-byte start position per tag, measured within the path table, so
	 * the paths "a/b" and "c" give 0 and 4. The rest of the buffer stays zero because
	 * ByteBuffer.allocate zero-fills it.
	 */
	public void rebuildFileTableIndex() throws Exception {

		CompliedHalo2MapHeader mapHeader = map.getMapHeader();
		long trueOffset = mapHeader.raf.createOffset(mapHeader.filesIndex, mapHeader.outs).getOffsetUpdated();
		int totalSizeOld =  mapHeader.fileCount * 4 +Halo2Map.paddingSizeGenerator(mapHeader.fileCount * 4, 512);

		int neededSize = tags.size() * 4;
		int totalSizeNew = neededSize + Halo2Map.paddingSizeGenerator(neededSize, 512);
		if(totalSizeOld != totalSizeNew){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset, shiftDifference);
		}
		ByteBuffer buffer = ByteBuffer.allocate(totalSizeNew);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int skip = 0;
		for(int i = 0 ; i < tags.size() ;i++){
			buffer.putInt(skip);
			skip += tags.get(i).path.length() + 1;
		}
		byte[] tableData = buffer.array();
		raf.writeBytes(trueOffset, tableData);
	}

	@Override
	public CompliedHalo2TagInstance[] toArray() {
		return tags.toArray(new CompliedHalo2TagInstance[0]);
	}

	@Override
	public Halo2TagCategory getTagCategory(String type) {
		return (Halo2TagCategory) categorys.get(type);
	}

	/**
	 * Keeps only the first category for each type and returns false for a type that is already
	 * registered.
	 */
	@Override
	public boolean addTagCategory(TagCategory cate) {
		if(getTagCategory(cate.type) == null){
			categorys.put(cate.type, cate);
			categoryList.add(cate);
			return true;
		}return false;
	}

	/**
	 * The tag whose meta holds the metaSize bytes from offset. Returns null when no tag matches.
	 */
	public CompliedHalo2TagInstance getTagOwner(long offset, int metaSize){
		for(int i = 0 ;i < tags.size() ;i++){
			CompliedHalo2TagInstance tag = getTagInstance(i);
			// A tag at 1000 with full meta size 200 owns offset 1100 with size 50, since 1150 <=
			// 1200; the first matching tag in list order is returned.
			if(offset >= tag.getOffset() && offset + metaSize <= tag.getOffset() + tag.getFullMetaSize())
				return tag;
		}
		return null;
	}

	public long genRealTagOffset(){
		// Entries start after the 32-byte header and tagListCount 12-byte records, counted from
		// the index offset as updated by createOffset against the header's outs value.
		return map.mapHeader.raf.createOffset(map.mapHeader.indexOffset, map.mapHeader.outs).getOffsetUpdated() + 32 + indexHeader.tagListCount * 12; 
	}

	@Override
	public boolean addTag(TagInstance tag) {
		tags.add(tag);
		tagsByPath.put(tag.getFullPath(), tag);
		tagsByID.put(tag.getId(), tag);
		Halo2TagCategory category = getTagCategory(tag.type);
		if(category == null){
			category = new Halo2TagCategory(tag.type);
			addTagCategory(category);
		}
		category.addTag(tag);
		return true;
	}


	@Override
	public String getDisplayName(int index) {
		switch (index) {
		case TAGNUMBER_DISPLAY:
			return "Number";
		case TAGTYPE_DISPLAY:
			return "Class";
		case TAGPATH_DISPLAY:
			return "Path";
		case TAGID_DISPLAY:
			return "Identifier";
		case TAGOFFSET_DISPLAY:
			return "Offset";
		case TAGMETASIZE_DISPLAY:
			return "Meta Size";
		case TAGHEADERSIZE_DISPLAY:
			return "Header Size";
		case TAGMAGIC_DISPLAY:
			return "Tag Magic";
		default:
			return "";
		}

	}

	@Override
	public int[] getDisplays() {
		return DISPLAYS;
	}

	@Override
	public boolean isEditable(int index) {
		if(index == TAGPATH_DISPLAY)
			return true;
		return false;
	}




}
