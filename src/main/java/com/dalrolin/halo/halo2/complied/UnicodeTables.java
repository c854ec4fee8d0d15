/*
 * Reads the nine per-language string-table descriptors from the first matg tag into UnicodeDetail
 * objects and writes their fields back one at a time. A static registry pairs 3-byte icon patterns
 * with text tokens. getUnicodeDetails buffers the whole tag, reads each block and drops the
 * buffer. UpdateUnicode writes all four fields of one block, each at the offset it was read from.
 */
package com.dalrolin.halo.halo2.complied;

import com.dalrolin.halo.halo2.Halo2TagCategory;
import com.dalrolin.halo.skeleton.MapExtra;

import io.ReadWriter;

import java.util.ArrayList;
import java.util.HashMap;

public class UnicodeTables extends MapExtra {
	
	public static class Halo2Icon{
		byte[] pattern;
		String replacement;
		public Halo2Icon(byte[] pattern,String replacement){
			this.pattern = pattern;
			this.replacement = replacement;
		}
		public String toString(){
			// Needs at least three bytes; Integer.toHexString sign-extends, so -18 prints as
			// ffffffee.
			return Integer.toHexString(pattern[0]) + Integer.toHexString(pattern[1]) + Integer.toHexString(pattern[2])+" = " + replacement;
		}
	}
	
	/**
	 * This state is static and shared by every UnicodeTables; the static block registers two icons
	 * when the class loads.
	 */
	public static class Replacements{
		public static ArrayList<Halo2Icon>
			trans= new ArrayList<Halo2Icon>();
		public static HashMap<String,Halo2Icon>
			transStrings= new HashMap<String,Halo2Icon>();
		/**
		 * byte[] keys hash by identity, so getTrans compares each key's contents.
		 */
		public static HashMap<byte[],Halo2Icon>
			transBytes= new HashMap<byte[],Halo2Icon>();
		static{
			Replacements.addReplacement(new Halo2Icon(new byte[] {-18,-111,-120},"(X)"));
			Replacements.addReplacement(new Halo2Icon(new byte[] {-18,-111,-119},"(Y)"));
		}
		/**
		 * A repeated replacement string leaves the later icon in transStrings while both stay in
		 * trans.
		 */
		public static void addReplacement(Halo2Icon icon){
			trans.add(icon);
			transStrings.put(icon.replacement, icon);
			transBytes.put(icon.pattern, icon);
		}
		/**
		 * Returns the icon whose pattern has the same contents as b, or null when none matches.
		 */
		public static Halo2Icon getTrans(byte[] b){
			for(java.util.Map.Entry<byte[], Halo2Icon> entry : transBytes.entrySet())
				if(java.util.Arrays.equals(entry.getKey(), b))
					return entry.getValue();
			return null;
		}
	}
	
	public static class UnicodeDetails{
		public final static int
		 ENGLISH = 0,
		 JAPANESE = 1,
		 GERMAN = 2,
		 FRENCH = 3,
		 SPANISH = 4,
		 ITALIAN = 5,
		 KOREAN = 6,
		 CHINESE = 7,
		 PORTUGUESE = 8;
		public UnicodeDetail[] unicodes = new UnicodeDetail[9];
		public static String getType(UnicodeDetail unicodeDetail){
			return getType(unicodeDetail.type);
		}
		/**
		 * There is no bounds check, so a language outside 0–8 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public UnicodeDetail getTableDetail(int language){
			return unicodes[language];
		}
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
	
	public static class UnicodeTable{
		UnicodeDetail unicodeDetails;
		ArrayList<UnicodeInstance> unicodes;
		public UnicodeTable(UnicodeDetail unicodeDetails){
			unicodes = new ArrayList<UnicodeInstance>();
			this.unicodeDetails = unicodeDetails;
		}
	}
	
	public static class UnicodeInstance{
		String string;
		int scriptidIndex;
		public UnicodeInstance(String string, int scriptidIndex){
			this.string = string;
			this.scriptidIndex = scriptidIndex;
		}
		public String toString(){
			return string;
		}
	}
	
	public static class UnicodeDetail{
		public int type, count, tableSize;
		public long tableOffset, indexOffset;
		/**
		 * tableOffset comes before indexOffset here, the reverse of the stored block, which has
		 * the index at +8 and the table at +12.
		 */
		public UnicodeDetail(int type, int count, int tableSize, long tableOffset, long indexOffset){
			this.type = type;
			this.count = count;
			this.tableOffset = tableOffset;
			this.indexOffset = indexOffset;
			this.tableSize = tableSize;
		}
		public String toString(){
			return UnicodeDetails.getType(this);
		}
	}
	
	CompliedHalo2TagInstance matg;
	UnicodeDetails current;
	ReadWriter readWriter;
	public long outs;
	
	public UnicodeTables(CompliedHalo2Map map) throws Exception{
		super(map);
		readWriter = new ReadWriter(map.raf);
		
		Halo2TagCategory matgCate = map.getTagStore().getTagCategory("matg");
		// Every read and write in this class uses the first tag of the matg category.
		matg = (CompliedHalo2TagInstance) matgCate.tags.get(0);
		current = getUnicodeDetails();
		
		outs = System.currentTimeMillis();
	}
	
	public UnicodeDetails getUnicodeDetails() throws Exception{
		try{
			// The tag's full meta is buffered, so each block read below is relative to the tag
			// start.
			readWriter.buffer(matg.offset, matg.getFullMetaSize());
		}catch(Exception ex){
			throw new Exception("Error buffering",ex);
		}
		UnicodeDetails details = new UnicodeDetails();
		int startOffset = 0x190;
		// Nine 0x1c-byte blocks from 0x190, so language 8 starts at 0x270; the write methods below
		// use the same stride.
		for(int i = 0; i < 9; i++){
			int count = readWriter.readBuffedInt(startOffset + (i*0x1c)+ 0);
			int tableSize = readWriter.readBuffedInt(startOffset + (i*0x1c)+ 4);
			long indexOffset = readWriter.readBuffedUInt(startOffset + (i*0x1c)+ 8);
			long tableOffset = readWriter.readBuffedUInt(startOffset + (i*0x1c)+ 12);
			// The arguments follow the constructor's order, so tableOffset is passed before
			// indexOffset even though it is read after it.
			UnicodeDetail unicode = new UnicodeDetail(i,count,tableSize,tableOffset,indexOffset);
			details.unicodes[i] = unicode;
		}
		// Drops the buffered copy, so a later call buffers the tag again.
		readWriter.buffer=null;
		return details;
	}
	
	/**
	 * Each write goes straight to the file and unicode.type picks the block, so a detail whose
	 * type is outside 0–8 writes outside the nine blocks.
	 */
	public void UpdateUnicode(UnicodeDetail unicode) throws Exception{
		writeCount(unicode);
		writeTableSize(unicode);
		writeIndexOffset(unicode);
		writeTableOffset(unicode);
	}
	
	public void writeTableOffset(UnicodeDetail unicode) throws Exception{
		int writeBackOffset = 0x190 + (unicode.type*0x1c);
		readWriter.writeUInt(matg.getOffset()+writeBackOffset+12, unicode.tableOffset);
	}
	
	public void writeIndexOffset(UnicodeDetail unicode) throws Exception{
		int writeBackOffset = 0x190 + (unicode.type*0x1c);
		readWriter.writeUInt(matg.getOffset()+writeBackOffset+8, unicode.indexOffset);
	}
	
	public void writeCount(UnicodeDetail unicode) throws Exception{
		int writeBackOffset = 0x190 + (unicode.type*0x1c);
		// Within a block, count is at +0, table size at +4, index offset at +8 and table offset at
		// +12.
		readWriter.writeInt(matg.getOffset()+writeBackOffset, unicode.count);
	}
	
	public void writeTableSize(UnicodeDetail unicode) throws Exception{
		int writeBackOffset = 0x190 + (unicode.type*0x1c);
		readWriter.writeInt(matg.getOffset()+writeBackOffset+4, unicode.tableSize);
	}
	
	public String getDiscription() {
		return "Unicode String Tables";
	}


	public String getName() {
		return "Unicode Tables";
	}

	
	public String toString() {
		return getName();
	}

	public void update() {
		
	}

}
