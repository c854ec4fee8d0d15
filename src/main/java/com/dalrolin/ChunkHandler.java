/*
 * Keeps a library of byte chunks taken from tags so they can be found again and reused. Each Chunk
 * holds raw bytes plus index pointers and the chunks of nested reflexives, and UsableChunk adds
 * the map version, map path and tag path it came from. ChunkHandler stores these in a flat list
 * and in a map keyed by a string built from the plugin type and the chain of reflexive offsets.
 * addChunk and removeChunk keep both collections in step.
 */
package com.dalrolin;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;

import io.RandomAccessBuffer;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class ChunkHandler {

	public static class Chunk{
		public byte[] data;
		public ArrayList<IndexPointer> pointers = new ArrayList<IndexPointer>();
		public ArrayList<MappedReflexive> reflexives = new ArrayList<MappedReflexive>();

		public Chunk(byte[] data){
			this.data = data;
		}
		public Chunk clone(){
			// Shares the data array with this chunk; each IndexPointer is copied.
			Chunk clone = new Chunk(data);
			for(int i=0; i<pointers.size(); i++){
				clone.pointers.add(pointers.get(i).clone());
			}
			return clone;
			
		}
		/**
		 * Builds a 64-bit fingerprint that findExistingChunk compares: 16 bits from hashing the
		 * bytes, 16 from the pointers, and 32 from the child chunks of every reflexive.
		 */
		public long getSig(){
			RandomAccessBuffer buffer = new RandomAccessBuffer(data,ByteOrder.BIG_ENDIAN);
			short bufferHash = buffer.get16bitHash((short)0);
			
			short pointersHash = 0;
			for(int i=0; i<pointers.size(); i++){
				pointersHash = pointers.get(i).getSig(pointersHash);
			}
			int reflexiveChunkHash = 0;
			short reflexivePointerHash = 0;
			for(int i=0; i<reflexives.size(); i++){
				MappedReflexive mReflexive = reflexives.get(i);
				for(int j=0; j<mReflexive.chunks.size(); j++){
					Chunk c = mReflexive.chunks.get(j);
					for(int k=0; k<c.pointers.size(); k++){
						reflexivePointerHash ^= c.pointers.get(k).getSig(reflexivePointerHash);
					}
					buffer = new RandomAccessBuffer(c.data,ByteOrder.BIG_ENDIAN);
					reflexiveChunkHash = buffer.get32bitHash(reflexiveChunkHash);
				}
			}
			int reflexiveHash = reflexiveChunkHash^reflexivePointerHash;
			
			// 16 bits buffer hash, 16 bits pointers hash, 32 bits reflexive hash
			return ((long)bufferHash & 0xFFFFL)<<48|((long)pointersHash & 0xFFFFL)<<32|(reflexiveHash & 0xFFFFFFFFL);
		}
		/**
		 * 
		 * @return including the size of the reflexives also included in the size is the reflexives children
		 * so no need to call on the children afterwards
		 */
		public int getSize(){
			return data.length+getReflexivesSize();
		}
		public int getReflexivesSize(){
			int size = 0;
			for(int i=0; i<reflexives.size(); i++){
				size+=reflexives.get(i).getSize();
			}
			return size;
		}
	
	}
	public static class MappedReflexive{
		public Plugin.Reflexive reflexive;
		public ArrayList<Chunk> chunks;

		public MappedReflexive(Plugin.Reflexive reflexive){
			this.reflexive = reflexive;
			chunks = new ArrayList<ChunkHandler.Chunk>();
		}
		public MappedReflexive clone(){
			
			MappedReflexive clone = new MappedReflexive(reflexive);
			
			for(int i=0; i<chunks.size(); i++){
				clone.chunks.add(chunks.get(i).clone());
			}
			return clone;
		}
		public String toString(){
			return reflexive.name+" Offset : "+reflexive.getOffset()+" Chunk Count : "+chunks.size();
		}
		/**
		 * Sum of each child chunk's getSize, which already includes nested reflexives, so a whole
		 * subtree is counted once.
		 */
		public int getSize(){
			int size = 0;
			for(int i=0; i<chunks.size(); i++){
				size+=chunks.get(i).getSize();
			}
			return size;
		}
		
		
	}
	public static class IndexPointer{
		public Plugin.IndexValue iv;
		public String stringValue;
		public final static String NULL = "<NULL>";
		
		public IndexPointer(Plugin.IndexValue iv, String stringValue){
			this.stringValue = stringValue;
			this.iv = iv;
		}
		/**
		 * XORs the string length, its first and last characters and the field offset into sig;
		 * stringValue must be non-empty or charAt throws.
		 */
		public short getSig(short sig){
			sig^=stringValue.length();
			sig^=stringValue.charAt(0);
			sig^=stringValue.charAt(stringValue.length()-1);
			sig^=iv.getOffset();
			return sig;
		}
		public IndexPointer clone(){
			return new IndexPointer(iv, stringValue);
		}
		
		
		
	}
	/**
	 * Every stored chunk in insertion order; chunksIndexed holds the same objects grouped by
	 * getKey.
	 */
	public ArrayList<UsableChunk> chunks = new ArrayList<ChunkHandler.UsableChunk>();
	public HashMap<String,ArrayList<UsableChunk>> chunksIndexed = new HashMap<String, ArrayList<UsableChunk>>();
	
	
	/**
	 * Linear search for the first stored chunk from the same map version and plugin type whose
	 * reflexive equals the given one and whose getSig matches sig; null if none matches.
	 */
	public Chunk findExistingChunk(int mapVersion, Plugin.Reflexive reflexive, long sig){
		
		for(int i=0; i<chunks.size(); i++){
			UsableChunk chunk = chunks.get(i);
			int mv = chunk.mapVersion;
			boolean isSameGame = reflexive.getPlugin().type.equals(chunk.reflexive.reflexive.reflexive.getPlugin().type);
			if(mv==mapVersion && isSameGame){
				if(chunk.reflexive.reflexive.reflexive.equals(reflexive)&&chunk.chunk.getSig()==sig){
					return chunk.chunk;
				}else{
					Chunk temp  = chunk.chunk;
					while(temp.reflexives.size()!=0){
					}
				}
			}
		}
		return null;
	}
	public void addChunk(UsableChunk usableChunk){
		chunks.add(usableChunk);
		// The local list shadows the field; it is the bucket for this chunk's key, created on
		// first use.
		ArrayList<UsableChunk> chunks = chunksIndexed.get(usableChunk.getKey());
		if(chunks==null){
			chunks = new ArrayList<ChunkHandler.UsableChunk>();
			chunksIndexed.put(usableChunk.getKey(), chunks);
		}
		chunks.add(usableChunk);
		
	}
	public void removeChunk(UsableChunk usableChunk){
		chunks.remove(usableChunk);
		// The key must still be the one used when adding; a chunk never added has no bucket, so
		// get returns null.
		chunksIndexed.get(usableChunk.getKey()).remove(usableChunk);
	}
	public ArrayList<UsableChunk> getCompitableChunks(Plugin.Reflexive reflexive, int mapVersion){
		return getCompitableChunks(getReflexiveIdenifierKey(reflexive, mapVersion));
	}
	public ArrayList<UsableChunk> getCompitableChunks(String key){
		// Returns the live bucket, so changes to it alter the index; an unknown key gets a fresh
		// empty list that is not stored.
		ArrayList<UsableChunk> chunks = chunksIndexed.get(key);
		if(chunks==null)
			chunks = new ArrayList<ChunkHandler.UsableChunk>();
		return chunks;
	}
	public static class UsableChunk{
		public int mapVersion;
		public String mapPath;
		public String tagPath;
		public Map.IndexedReflexiveChunk reflexive;
		public Chunk chunk;
		public UsableChunk(TagInstance tag, Map.IndexedReflexiveChunk parent, Chunk chunk){
			// Map version and paths are read from the tag once, here; mapVersion also feeds
			// getKey.
			mapVersion = tag.getMap().getMapHeader().getVersion();
			mapPath = tag.getMap().file.getPath();
			tagPath = tag.getFullPath();
			reflexive = parent;
			this.chunk = chunk;
		}
		public String getKey(){
			return getReflexiveIdenifierKey(reflexive.reflexive.reflexive, mapVersion);
		}
		public String toString(){
			return mapVersion+ " " +tagPath+" "+reflexive.toString();
		}
	}
	public static String getReflexiveIdenifierKey(Plugin.Reflexive reflexive, int mapVersion){
		// Collects the reflexive and then each parent up to the root, then writes them root first:
		// plugin type T with a root at offset 8 and a child at offset 36 gives "T:8:36".
		ArrayList<Plugin.Reflexive> parents = new ArrayList<Plugin.Reflexive>();
		Plugin.Reflexive temp = reflexive;
		parents.add(temp);
		while(temp.getParent()!=null){
			temp = temp.getParent();
			parents.add(temp);
		}
		String key = reflexive.getPlugin().type;
		for(int i=parents.size()-1; i>-1; i--){
			key+=":"+parents.get(i).offset;
		}
		return key;
	}
}
