/*
 * Builds one Image per entry of a bitmap tag's chunk table, each holding mipmap raw pointers that
 * may lead into this map's file or into a shared map. The constructor buffers the tag header to
 * find the table, re-buffers the same reader with the table itself, walks its 0x74-byte entries,
 * and finally drops the buffer.
 */
package com.dalrolin.halo.halo2.complied.raw;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.skeleton.raw.Bitmap;
import com.dalrolin.halo.skeleton.raw.Image;

import io.ReadWriter;

import java.io.RandomAccessFile;

public class CompliedHalo2Bitmap extends Bitmap{


	CompliedHalo2TagInstance castedTag;
	
	public CompliedHalo2Bitmap(CompliedHalo2TagInstance tag) throws Exception {
		super(tag);
		this.castedTag = tag;		
		ReadWriter readWriter = new ReadWriter(tag.getMap().raf);
		readWriter.buffer(tag.getOffset(), tag.getHeaderSize());

		int offsetReflexive = 0x44;
		int chunkCount = readWriter.readBuffedInt(offsetReflexive);
		// The stored pointer is an address; subtracting the tag's magic turns it into a file
		// offset.
		long pointer = readWriter.readBuffedUInt(offsetReflexive + 0x4) - tag.getMagic();
		// The whole table must lie inside the file before it is buffered; the product is taken in
		// long so a large count cannot wrap, and a zero count skips the pointer check.
		if(chunkCount < 0 || (chunkCount > 0 && (pointer < 0 || pointer + ((long) chunkCount * 0x74) > readWriter.readWriter.length()))){
			throw new Exception("Invalid bitmap chunk table");
		}
		readWriter.buffer(pointer, chunkCount * 0x74);

		for(int i = 0; i < chunkCount; i++){
			int width = readWriter.readBuffedUShort((i*0x74) + 0x4);
			int height = readWriter.readBuffedUShort((i*0x74) + 0x6);
			readWriter.readBuffedUShort((i*0x74) + 0x8);
			readWriter.readBuffedUShort((i*0x74) + 0xA);
			int format = readWriter.readBuffedUShort((i*0x74) + 0xC);
			readWriter.readBuffedUShort((i*0x74) + 0xE);
			readWriter.readBuffedUShort((i*0x74) + 0x10);
			readWriter.readBuffedUShort((i*0x74) + 0x12);
			readWriter.readBuffedUShort((i*0x74) + 0x14);
			readWriter.readBuffedUShort((i*0x74) + 0x16);
			
			//count mipmap offsets until the first unused (0xFFFFFFFF) entry
			int trueCount = 0;
			// Up to six 4-byte offsets start at 0x1C; e.g. entries A, B, 0xFFFFFFFF give trueCount
			// 2 and later entries are ignored.
			for(int j = 0; j < 6; j++){
				long rawOffset = readWriter.readBuffedUInt((((i*0x74) + 0x1C)) + (j*4));
				if(rawOffset == 0xFFFFFFFFL){break;}
				trueCount++;				
			}
			
			Image image = new Image(width, height, trueCount, format);	
			for(int j = 0; j < trueCount; j++){
				long rawOffset = readWriter.readBuffedUInt((((i*0x74) + 0x1C)) + (j*4));
				if(rawOffset == 0xFFFFFFFFL){break;}
				// Sizes sit in a parallel array at 0x34, at the same index as their offset.
				int rawSize = readWriter.readBuffedInt((((i*0x74) + 0x34)) + (j*4));
				int sharedMapType = CompliedHalo2RawPointer.parseRawOffset(rawOffset);
				
				RandomAccessFile raf = null;
				
				// A nonzero type means the data lives in a shared map fetched by generic ID 20 +
				// type, so 21 to 23; type 0 reuses this map's file.
				if(sharedMapType != 0){
					raf = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(sharedMapType));
				}else{
					raf = readWriter.readWriter;
				}	
				if(raf == null){
					throw new Exception("Failed to Find / Open Shared Map");
				}
				image.mimaps[j] = new Image.Mipmap(new CompliedHalo2RawPointer(raf, rawOffset, rawSize, sharedMapType));				
			}
			
			this.images.add(image);
		}
		
		readWriter.buffer = null;
		readWriter = null;
	}
}
