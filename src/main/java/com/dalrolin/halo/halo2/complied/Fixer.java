/*
 * Brings the stored offsets of a compiled map back in line after regions of the file have moved.
 * fixMap works in a fixed order: index offset and magic, script reference offsets, file table
 * offsets, scenario structure chunks, unicode tables and raw chunk pointers. At each step it
 * compares the value from createOffset with the stored one and writes the header field or pointer
 * when they differ. The helper methods compute offsets after a list of shifts and rewrite the
 * reflexive pointers inside a tag's meta buffer.
 */
package com.dalrolin.halo.halo2.complied;

import com.dalrolin.halo.halo2.complied.UnicodeTableSP.UnicodeLanguageBlock;
import com.dalrolin.halo.skeleton.RawHandler.CollectiveRawTypeTable;
import com.dalrolin.halo.skeleton.RawHandler.ExtendedRawBlock;
import com.dalrolin.halo.skeleton.RawHandler.RawChunk;
import com.dalrolin.halo.skeleton.RawHandler.RawTypeTable;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.Plugin.Reflexive;
import com.dalrolin.pluginSystem.PluginContainer;

import io.ReadWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fixer {

	public static void fixMap(CompliedHalo2Map map) throws Exception {

		CompliedHalo2MapHeader mapHeader = map.getMapHeader();

		//Fix Index
		{
			long newIndexOffset = map.raf.createOffset(map.mapHeader.indexOffset, mapHeader.outs).getOffsetUpdated();

			if(newIndexOffset != mapHeader.indexOffset){
				mapHeader.indexOffset = newIndexOffset;
				// The index offset is stored at byte 16 of the map header.
				map.raf.putUInt(16, mapHeader.indexOffset);
			}
			// The secondary magic is renewed, since the meta moves when the index moves or grows,
			// and tags that carried the old magic take the new one.
			long oldMagic = mapHeader.secondaryMagic;
			mapHeader.reNewMagic();
			if(oldMagic != mapHeader.secondaryMagic) {
				for(int i = 0 ;i < map.getTagStore().tags.size(); i++) {
					CompliedHalo2TagInstance tag = map.getTagStore().getTagInstance(i);
					if(tag.magic == oldMagic)
						tag.magic = mapHeader.secondaryMagic;
				}
			}
		}

		//Fix Scripts
		{
			// Script reference offsets live at header bytes 368, 364 and 352; each is rewritten
			// even when it has not changed.
			mapHeader.offsetToScriptReferenceStrings = map.raf.createOffset(mapHeader.offsetToScriptReferenceStrings, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(368, mapHeader.offsetToScriptReferenceStrings);

			mapHeader.offsetToScriptReferenceIndex = map.raf.createOffset(mapHeader.offsetToScriptReferenceIndex, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(364, mapHeader.offsetToScriptReferenceIndex);

			mapHeader.offsetToScriptReference128 = map.raf.createOffset(mapHeader.offsetToScriptReference128, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(352, mapHeader.offsetToScriptReference128);
		}
		//Fix File Index
		{
			mapHeader.fileTableOffset = map.raf.createOffset(mapHeader.fileTableOffset, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(708, mapHeader.fileTableOffset);

			mapHeader.filesIndex = map.raf.createOffset(mapHeader.filesIndex, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(716, mapHeader.filesIndex);

			mapHeader.offsetToStrangeFileStrings = map.raf.createOffset(mapHeader.offsetToStrangeFileStrings, mapHeader.outs).getOffsetUpdated();
			map.raf.putUInt(344, mapHeader.offsetToStrangeFileStrings);

		}

		//Fix SBSP
		{
			final int 
			offsetOffset = 0, 
			offsetSize = 4, 
			offsetMagic = 8, 
			offsetID = 20;

			// Tag number 3 is read as the scenario tag; its structure chunk count is at byte 528
			// and its pointer at byte 532 of a 992-byte window.
			CompliedHalo2TagInstance scnrTag = map.tagStore.getTagInstance(3);

			map.raf.buffer(scnrTag.getOffset(), 992);

			int chunkCount = map.raf.getBuffedInt(528);

			long pointer = map.raf.getBuffedUInt(532);
			// Subtracting the tag's magic turns the stored pointer into a file offset.
			pointer -= scnrTag.getMagic();
			map.raf.buffer(pointer, 68 * chunkCount);
			for(int i = 0 ;i < chunkCount ;i ++) {
				// Chunk records are 68 bytes long with the offset at their start, so chunk 2 is
				// read at byte 136 of the window.
				long offset = map.raf.getBuffedUInt(68 * i + offsetOffset);

				long newOffset = map.raf.createOffset(offset, mapHeader.outs).getOffsetUpdated();
				if(newOffset != offset) {
					// The write goes straight to the file at pointer plus the record position, not
					// into the buffered window.
					map.raf.putUInt(pointer + (68 * i + offsetOffset), newOffset);
				}
			}
			map.raf.killBuffer();

			map.fixSBSP();
		}

		//Fix unicode table offsets
		mapHeader.outs = System.currentTimeMillis();
		for(int i = 0 ;i < map.unicodeTables.unicodes.length ;i ++) {
			UnicodeLanguageBlock block = map.unicodeTables.unicodes[i];

			long newOffset = map.raf.createOffset(block.tableIndexOffset, map.unicodeTables.outs).getOffsetUpdated();
			if(block.tableIndexOffset != newOffset) {
				block.tableIndexOffset = newOffset;
				map.unicodeTables.writeIndexOffset(block);
			}
			newOffset = map.raf.createOffset(block.tableOffset, map.unicodeTables.outs).getOffsetUpdated();
			if(block.tableOffset != newOffset) {
				block.tableOffset = newOffset;
				map.unicodeTables.writeTableOffset(block);
			}
		}

		//Fix Raw Pointers
		map.unicodeTables.outs = System.currentTimeMillis();
		for(int i = 0 ;i < map.getRawMap().rawTables.size() ;i++) {
			RawTypeTable table = map.getRawMap().rawTables.get(i);
			if(table instanceof CollectiveRawTypeTable) {

				CollectiveRawTypeTable colTable = (CollectiveRawTypeTable) table;
				for(int j = 0 ;j <  colTable.getRawBlockCount(); j++) {
					ExtendedRawBlock child = colTable.getRawBlock(j);
					for(int k = 0 ;k < child.getChunkCount() ;k++) {
						RawTypeTable childChild = child.getChunk(k);
						for(int l = 0 ;l < childChild.getChunkCount() ;l++) {
							RawChunk chunk = childChild.getChunk(l);
							boolean needsResync = false;
							long newOffset = map.raf.createOffset(chunk.offset, map.rawMap.mouts).getOffsetUpdated();
							if(newOffset != chunk.offset) {
								chunk.offset = newOffset;
								needsResync = true;
							}
							// The pointer is rewritten when the chunk moved, or when mouts and
							// fouts differ even if it did not move; it is written at the owning
							// tag's offset plus the chunk's pointer position.
							if(needsResync || map.rawMap.mouts != map.rawMap.fouts){
								map.raf.putUInt(chunk.tag.getOffset() + chunk.offsetPointer, chunk.offset);
								System.out.println("raw pointer type " + childChild.rawType + " updated");
							}
						}

					}
				}
			}else {
				for(int j = 0 ;j < table.getChunkCount() ;j++) {
					RawChunk chunk = table.getChunk(j);
					boolean needsResync = false;
					long newOffset = map.raf.createOffset(chunk.offset, map.rawMap.mouts).getOffsetUpdated();
					if(newOffset != chunk.offset) {
						chunk.offset = newOffset;
						needsResync = true;
					}
					if(needsResync || map.rawMap.mouts != map.rawMap.fouts){
						System.out.println("raw pointer type " + table.rawType + " updated" + "tag owner " + chunk.tag);
						map.raf.putUInt(chunk.tag.getOffset() + chunk.offsetPointer, chunk.offset);
					}
				}
			}


		}
		// Setting both to the same time means the next run writes only chunks that actually moved.
		map.rawMap.fouts = map.rawMap.mouts = System.currentTimeMillis();

	}
	/**
	 * One move of shiftSize bytes starting at shiftOffset.
	 */
	public static class Shift {
		long shiftOffset;
		int shiftSize;
		public Shift(long shiftOffset ,int shiftSize) {
			this.shiftOffset = shiftOffset;
			this.shiftSize = shiftSize;
		}
	}
	/**
	 * Applies the shifts in list order and compares each one against the offset as already moved.
	 * For example, shifts (100, +16) and (110, +8) take 105 to 121 and then to 129.
	 */
	public static long calaclateNewOffset(ArrayList<Shift> shifts ,long offset) {
		for(int i = 0 ;i < shifts.size(); i++) {
			Shift shift = shifts.get(i);
			if(shift.shiftOffset <= offset) {
				offset += shift.shiftSize;
			}
		}
		return offset;
	}
	/**
	 * Same rule as calaclateNewOffset applied to every element in place; the shift loop is the
	 * outer one, so each offset sees the shifts in list order.
	 */
	public static void calaclateNewOffsets(ArrayList<Shift> shifts ,long[] offsets) {
		for(int i = 0 ;i < shifts.size(); i++) {
			Shift shift = shifts.get(i);
			for(int j = 0 ;j < offsets.length; j ++) {
				if(shift.shiftOffset <= offsets[j]) {
					offsets[j] += shift.shiftSize;
				}
			}
		}
	}
	/**
	 * Looks up the reflexive layout for the tag's type and fixes the buffer from displacement 0
	 * with an empty record of fixed pointers.
	 */
	public static void fixMeta(byte[] data ,CompliedHalo2TagInstance tag ,long shiftOffset ,int shiftSize) {
		Plugin plugin = PluginContainer.halo2ReflexiveMap.get(tag.type);
		List<Reflexive> reflexives = plugin.getReflexives();
		ReadWriter buffer = new ReadWriter(null);
		buffer.buffer = data;
		fixReflexives(reflexives, 0, buffer, shiftOffset, shiftSize, tag, new HashMap<Long, Long>());
	}
	/**
	 * Each reflexive keeps a count at its offset and a pointer 4 bytes later, both relative to
	 * dissplacement. preFixed maps each original pointer to its new value, so a block reached more
	 * than once is moved only once.
	 */
	public static void fixReflexives(List<Reflexive> reflexives ,int dissplacement ,ReadWriter buffer ,long shiftOffset ,int shiftSize ,CompliedHalo2TagInstance tag ,HashMap<Long, Long> preFixed) {
		for( int i = 0 ;i < reflexives.size() ;i ++) {
			Reflexive reflexive = reflexives.get(i);
			int chunkCount = buffer.readBuffedInt(dissplacement + reflexive.getOffset());
			long pointer = buffer.readBuffedUInt(dissplacement + reflexive.getOffset() + 4);

			if(chunkCount >= 0 && pointer > 0) {
				Long fixed = preFixed.get(pointer);
				if(fixed == null) {
					// only a pointer at or past the shift point moves
					long newPointer = shiftOffset <= pointer ? pointer + shiftSize : pointer;

					buffer.writeBuffedUInt(dissplacement + reflexive.getOffset() + 4, newPointer);
					preFixed.put(pointer, newPointer);
					List<Reflexive> toScan = reflexive.getReflexives();
					for( int j = 0 ;j < chunkCount ;j ++) {
						// Turns the new pointer into a buffer position and adds the chunk index;
						// with pointer 5000, magic 1000, tag offset 3000, chunk size 12 and j = 2,
						// the child displacement is 1024.
						int newD = (int) (newPointer - tag.getMagic() - tag.getOffset()) + j * reflexive.getChunkSize();
						fixReflexives(toScan , newD, buffer, shiftOffset, shiftSize, tag, preFixed);
					}


				}else
					buffer.writeBuffedUInt(dissplacement + reflexive.getOffset() + 4, fixed);
			}
		}
	}
}
