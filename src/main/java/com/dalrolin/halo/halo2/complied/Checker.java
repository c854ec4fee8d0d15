/*
 * Checks that the chunks of the raw type table stored under key 0 lie back to back in the map
 * file. It recomputes the table's offsets, then walks the chunks in order, expecting each to start
 * where the previous one ended. It prints the first mismatch and stops. Finally it checks that the
 * last chunk ends at the header's index offset.
 */
package com.dalrolin.halo.halo2.complied;

import com.dalrolin.halo.skeleton.RawHandler;

public class Checker {


	public static void checkMap(CompliedHalo2Map map){
		CompliedHalo2RawHandler rawMap = map.rawMap;
		 	
		RawHandler.RawTypeTable table = rawMap.rawTablesByRawType.get(0);
		table.figureOffsets();
		
		long offset = table.getChunk(0).offset;
		

		RawHandler.RawChunk chunk;
		
		for (int i = 0; i <  table.getChunkCount(); i++) {
			
			chunk  = table.getChunk(i);
			if (chunk.offset != offset){
			
				System.out.println("FUCKED UP"+i);
				System.out.println(chunk.tag.getFullPath() + "chunk Offset - " + chunk.offset + " predicted offset - " + offset);
				
				return;
				
			}
			// The next chunk should start right after this one, e.g. a chunk at 0x2000 with map
			// size 0x300 predicts 0x2300.
			offset = offset + chunk.getChunkSizeInMap();
		}
		
		// now check against map header
		
		if (offset != map.getMapHeader().indexOffset){
			System.out.println("last chunk does not make it to Index Header");
		}
		
	}
}
