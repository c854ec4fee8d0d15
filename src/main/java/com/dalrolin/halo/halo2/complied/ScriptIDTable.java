/*
 * Loads the map's script-ID strings and writes back three tables built from them: zero-terminated
 * strings, a 4-byte index of each string's offset, and fixed 128-byte slots. addScript fills three
 * collections together. Each rebuild sizes its old region from header values, shifts the file when
 * the padded size changes, then writes its table.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.Halo2Map;
import com.dalrolin.halo.skeleton.MapExtra;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ScriptIDTable extends MapExtra{
	/**
	 * scriptIDs keeps load order, so position equals index for loaded entries, and the offset
	 * methods and rebuilds follow it; scriptIDsOrdered holds the same objects but sortScripts
	 * reorders it.
	 */
	public ArrayList<ScriptIDInstance> scriptIDsOrdered, scriptIDs;
	/**
	 * A duplicate string replaces the earlier entry here while both stay in the lists.
	 */
	public HashMap<String,ScriptIDInstance> scriptIDsByString;
	RandomAccessFileSP raf;
	public static final String des = "ScriptID Table contains a table used to link Objects";
	public static final String name = "ScriptID Table";
	public ScriptIDTable(CompliedHalo2Map map) throws Exception{
		super(map);
		this.raf = map.raf;
		scriptIDsOrdered = new ArrayList<ScriptIDInstance>();
		scriptIDs = new ArrayList<ScriptIDInstance>();
		scriptIDsByString = new HashMap<String,ScriptIDInstance>();
		// The whole string region, sizeOfScriptReference bytes, is buffered once so the loop reads
		// the strings in sequence.
		try{ raf.buffer(map.mapHeader.offsetToScriptReferenceStrings, map.mapHeader.sizeOfScriptReference); }
		catch(Exception ex){ throw new Exception("Failed to Buffer ScriptID Table",ex); }
		for(int i = 0; i < map.mapHeader.scriptReferenceCount; i++){
			// The loop counter becomes the index, so entry i is the i-th string in the region.
			ScriptIDInstance scriptID  = new ScriptIDInstance(raf.getBuffedString(),i);
			this.addScript(scriptID);
		} 
	}
	public void sortScripts(){
		Collections.sort(this.scriptIDsOrdered);
	}
	public void addScript(ScriptIDInstance scriptID){
		scriptIDs.add(scriptID);
		scriptIDsOrdered.add(scriptID);
		scriptIDsByString.put(scriptID.string, scriptID);
	}
	public ScriptIDInstance[] getScripts() { return this.scriptIDs.toArray(new ScriptIDInstance[0]); }
	public CompliedHalo2Map getMap(){ return (CompliedHalo2Map) this.map; }
	public int getScriptIDCount(){ return scriptIDs.size(); }
	public ScriptIDInstance getScriptID(int index){
		// Indices at or past the end give null; a negative index reaches ArrayList.get and throws.
		if(index < this.scriptIDs.size()) return this.scriptIDs.get(index);
		return null;
	}
	/**
	 * Bytes 0 and 1 form a little-endian index and byte 3 must equal the string length; byte 2 is
	 * not checked. For {5,1,0,7} the index is 261, and entry 261 matches only if its string has 7
	 * characters.
	 */
	public ScriptIDInstance getScriptID(byte[] data){
		if(data.length==4){
			int index = ( (data[1] << 8) & 0xff00 ) | ( data[0] & 0xff );
			int length = data[3];
			ScriptIDInstance script = getScriptID(index);
			if(script!=null&&script.string.length()==length){
				return script;
			}
		}
		return null;
	}
	public ScriptIDInstance getScriptID(String string){ return this.scriptIDsByString.get(string); }
	public long getStringOffsetInTable(ScriptIDInstance scriptID){ return getStringOffsetInTable(scriptID.index); }
	public long getStringOffsetIn128StringTable(ScriptIDInstance scriptID){ return getStringOffsetIn128StringTable(scriptID.index); }
	public long getStringOffsetInTable(int index){
		int offset = 0;
		// Each earlier string adds its length plus one terminator byte; with "a" and "bc" before
		// it, index 2 sits 5 bytes past the table start.
		for(int i = 0; i < index; i++){ offset += this.getScriptID(i).string.length() + 1; }
		return offset + this.getMap().mapHeader.offsetToScriptReferenceStrings;
	}
	public long getStringOffsetIn128StringTable(int index){
		int offset = 0;
		// Slots are fixed at 128 bytes, so index 3 is 384 bytes past the table start.
		for(int i = 0; i < index; i++){ offset += 128; }
		return this.getMap().mapHeader.offsetToScriptReference128 + offset;
	}	
	public static class ScriptIDInstance implements Comparable{
		public String string;
		public int index;
		public ScriptIDInstance(String string,int index){ this.string = string; this.index = index; }
		public int compareTo(Object c){
			ScriptIDInstance other = (ScriptIDInstance) c;
			// Case is ignored, so sortScripts treats "Abc" and "abc" as equal.
			return this.string.compareToIgnoreCase(other.string);
		}
		public String toString(){
			if(this.index==0) return this.index + " : <NULL>";
			else return this.index + " : " + this.string;
		}
	}
	//remakes the 128 script table
	public void rebuild128Scripts() throws Exception{
		CompliedHalo2MapHeader mapHeader = (CompliedHalo2MapHeader)map.getMapHeader();
		long trueOffset = raf.createOffset(mapHeader.offsetToScriptReference128, mapHeader.outs).getOffsetUpdated();		
		//OLD
		int neededSizeOld = mapHeader.scriptReferenceCount*128;
		int totalSizeOld = neededSizeOld + Halo2Map.paddingSizeGenerator(neededSizeOld, 512);
		
		//NEW
		int neededSize = this.scriptIDs.size()*128;
		int totalSizeNew = neededSize + Halo2Map.paddingSizeGenerator(neededSize, 512);
		
		//SHIFT
		if(totalSizeNew!=totalSizeOld){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset,shiftDifference);
		}
		
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		OutputStreamWriter tableWriter = new OutputStreamWriter(table);
		
		for(int i = 0; i < this.scriptIDs.size(); i++){
			ScriptIDInstance scriptID = this.scriptIDs.get(i);
			// A string longer than 128 characters makes space negative, and new byte[space] then
			// throws.
			int space = 128 - scriptID.string.length();
			tableWriter.write(scriptID.string);
			// Flushing the writer first puts the characters into the byte stream ahead of the zero
			// fill written straight to it.
			tableWriter.flush();
			table.write(new byte[space],0, space);
			table.flush();
		}
		
		table.write(Halo2Map.paddingGenerator(totalSizeNew-neededSize, (byte) 0));
		table.flush();
		byte[] tableData = table.toByteArray();
		raf.writeBytes(trueOffset,tableData);
	}
	//rebuilds the index table of offsets into the script string table
	public void rebuildScriptIDIndex() throws Exception{
		CompliedHalo2MapHeader mapHeader = (CompliedHalo2MapHeader)map.getMapHeader();
		long trueOffset = raf.createOffset(mapHeader.offsetToScriptReferenceIndex, mapHeader.outs).getOffsetUpdated();		
		//OLD
		int neededSizeOld = (mapHeader.scriptReferenceCount)*4;
		int totalSizeOld = neededSizeOld + Halo2Map.paddingSizeGenerator(neededSizeOld, 512);
		
		//NEW
		int neededSize = this.scriptIDs.size()*4;
		int totalSizeNew = neededSize + Halo2Map.paddingSizeGenerator(neededSize, 512);
		
		//SHIFT
		if(totalSizeNew!=totalSizeOld){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset,shiftDifference);
		}
		
		// ByteBuffer.allocate zero-fills, so the bytes past the last entry already serve as
		// padding.
		ByteBuffer buffer = ByteBuffer.allocate(totalSizeNew);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int skip = 0;
		for(int i = 0; i < this.scriptIDs.size(); i++){
			ScriptIDInstance scriptID = this.scriptIDs.get(i);
			// Each entry is the running byte offset of its string in the string table: "ab" then
			// "c" give 0 and 3.
			buffer.putInt(skip);
			skip += scriptID.string.length() + 1;
		}
		byte[] tableData = buffer.array();
		raf.writeBytes(trueOffset,tableData);
	}
	//rebuilds the table
	public void rebuildScriptIDTable() throws Exception{
		CompliedHalo2MapHeader mapHeader = (CompliedHalo2MapHeader)map.getMapHeader();
		long trueOffset = raf.createOffset(mapHeader.offsetToScriptReferenceStrings, mapHeader.outs).getOffsetUpdated();		
		//OLD
		int neededSizeOld = mapHeader.sizeOfScriptReference;
		int totalSizeOld = neededSizeOld + Halo2Map.paddingSizeGenerator(neededSizeOld, 512);
		
		//NEW
		int neededSize = 0;
		for(int i = 0; i < this.scriptIDs.size(); i++) neededSize += this.scriptIDs.get(i).string.length()+1;
		int totalSizeNew = neededSize + Halo2Map.paddingSizeGenerator(neededSize, 512);
		
		//SHIFT
		if(totalSizeNew!=totalSizeOld){
			int shiftDifference = totalSizeNew - totalSizeOld;
			long shiftOffset = trueOffset + totalSizeOld;
			raf.shift(shiftOffset,shiftDifference);
		}
		
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		OutputStreamWriter tableWriter = new OutputStreamWriter(table);
		
		for(int i = 0; i < this.scriptIDs.size(); i++){
			ScriptIDInstance scriptID = this.scriptIDs.get(i);
			tableWriter.write(scriptID.string);
			tableWriter.flush();
			table.write(0);
			table.flush();
		}
		mapHeader.sizeOfScriptReference = neededSize;
		// The new byte size goes to the header both in memory and at file offset 0x168.
		raf.putInt(0x168 ,mapHeader.sizeOfScriptReference);
		table.write(Halo2Map.paddingGenerator(totalSizeNew-neededSize, (byte) 0));
		table.flush();
		
		byte[] tableData = table.toByteArray();
		raf.writeBytes(trueOffset,tableData);
	}
	//rewrites the tables and the script count
	public void syncMemoryWithMapFile() throws Exception{
		// Each rebuild sizes its old region from scriptReferenceCount, so the count is updated
		// only after all three have run.
		this.rebuild128Scripts();
		this.rebuildScriptIDIndex();
		this.rebuildScriptIDTable();
		
		CompliedHalo2MapHeader mapHeader = (CompliedHalo2MapHeader)map.getMapHeader();
		mapHeader.scriptReferenceCount=scriptIDs.size();
		raf.putInt(0x164 ,mapHeader.scriptReferenceCount);
	}
	public String getDiscription(){ return des; }
	public String getName(){ return name; }
	public String toString(){ return name; }
	public void update() {}
}
