/*
 * Reads nine per-language string-table descriptors from tag instance 0 and can write back their
 * index and table offsets. Block i sits at 0x190 + i*0x1c in the tag data and holds count, table
 * size, index offset and table offset, in that order. The write methods compute file positions
 * from the same layout.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.skeleton.MapExtra;

import io.RandomAccessBuffer;

import java.nio.ByteOrder;

public class UnicodeTableSP extends MapExtra {
    public static class UnicodeLanguageBlock{
    	public static final int
    	 ENGLISH = 0,
    	 JAPANESE = 1,
    	 GERMAN = 2,
    	 FRENCH = 3,
    	 SPANISH = 4,
    	 ITALIAN = 5,
    	 KOREAN = 6,
    	 CHINESE = 7,
    	 PORTUGUESE = 8;
    	
    	/**
    	 * language is both the position in unicodes and the block number the write methods use, so
    	 * it must stay in 0–8.
    	 */
    	public int language, stringCount, tableSize;
    	public long tableIndexOffset, tableOffset;
    	
    	public UnicodeLanguageBlock(int language, int stringCount, int tableSize, long tableIndexOffset, long tableOffset){
    		this.language = language;
    		this.stringCount = stringCount;
    		this.tableSize = tableSize;
    		this.tableIndexOffset = tableIndexOffset;
    		this.tableOffset = tableOffset;
    	}
    	
    	/**
    	 * Values outside 0–8 give null.
    	 */
    	public static String getType(int type){
    		String result = null;
    		switch(type){
    		case ENGLISH: result = "English";break;
    		case JAPANESE: result = "Japnese";break;
    		case GERMAN: result = "German";break;
    		case FRENCH: result = "French";break;
    		case SPANISH: result = "Spanish";break;
    		case ITALIAN: result = "Italian";break;
    		case KOREAN: result = "Korean";break;
    		case CHINESE: result = "Chinese";break;
    		case PORTUGUESE: result = "Portuguese";break;
    		}
    		return result;
    	}
    }
	CompliedHalo2TagInstance matgTag;
	RandomAccessFileSP raf;
	UnicodeLanguageBlock[] unicodes;
	long outs;
	
    public UnicodeTableSP(CompliedHalo2Map map) throws Exception {
		super(map);
		this.raf = map.raf;
		this.unicodes = new UnicodeLanguageBlock[9];
		matgTag = map.getTagStore().getTagInstance(0);
		
		// 0x284 bytes cover all nine blocks: the last starts at 0x270, and its table offset ends
		// at 0x280.
		raf.buffer(matgTag.getOffset(), 0x284);
		RandomAccessBuffer rab = new RandomAccessBuffer(raf.fileBuffer,ByteOrder.LITTLE_ENDIAN);
		raf.killBuffer();
		
		for(int i = 0; i < 9; i++){
			int stringCount = rab.readInt(0x190 + (i*0x1c) + 0);
			int tableSize = rab.readInt(0x190 + (i*0x1c) + 4);
			// The offsets are read unsigned, so values with bit 31 set stay positive in the long
			// fields.
			long indexOffset = rab.readUInt(0x190 + (i*0x1c) + 8);
			long tableOffset = rab.readUInt(0x190 + (i*0x1c) + 12);
			unicodes[i] = new UnicodeLanguageBlock(i, stringCount, tableSize, indexOffset, tableOffset);
		}
		
		outs = System.currentTimeMillis();
	}
    public void writeIndexOffset(UnicodeLanguageBlock unicode) throws Exception{
    	// Writes straight to the file at the tag offset plus the block position, leaving count and
    	// size unchanged.
    	raf.putUInt(matgTag.getOffset() + 0x190+(unicode.language*0x1C)+8, unicode.tableIndexOffset);
    }
	public void writeTableOffset(UnicodeLanguageBlock unicode) throws Exception{
		raf.putUInt(matgTag.getOffset() + 0x190+(unicode.language*0x1C)+12, unicode.tableOffset);
	}
	public String getDiscription() { return null; }
	public String getName() { return "Unicode Tables"; }
	public String toString() { return "Unicode Tables"; }
	public void update() { }
}
