/*
 * Represents one tag of a compiled map, keeping the owning map, metadata size, ID and a per-tag
 * magic alongside what the superclass holds. The stored offset is kept as given and translated on
 * demand: getOffset subtracts the magic, and getPlainOffset returns it unchanged. getValue formats
 * fields for the tag store's display columns. changeValue handles a path rename: it updates both
 * path indexes in the tag store, rebuilds the file table and its index, runs the map fixer, and
 * writes the new file length into the header.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.CompliedTag;
import com.dalrolin.halo.halo2.Halo2TagInstance;

public class CompliedHalo2TagInstance extends Halo2TagInstance implements CompliedTag{

	   public CompliedHalo2Map map;
	   /**
	    * Kept here as well as in the superclass; getFullMetaSize and the metadata size column read
	    * this copy.
	    */
	   int size;
	   public long id;
	   /**
	    * Subtracted from the stored offset by getOffset.
	    */
	   public Long magic;
	    
	  
	    public CompliedHalo2TagInstance(int index, CompliedHalo2Map map, String type, String path, long offset, int size, long id, Long magic){
	        super(index, map, type, path, offset, size, id);
	        this.map = map;
	        this.size= size;
	        this.id = id;
	        this.magic = magic;
	        
	    }

	    @Override
	    public RandomAccessFileSP getResourceFile() {
	        return map.raf;
	    }

	    @Override
	    public int  getFullMetaSize(){
	    	return size;
	    }
	    
	    @Override
	    public String toString(){
	    	return getFullPath();
	    }

	    @Override
	    public CompliedHalo2Map getMap() {
	        return map;
	    }
	
	    
	    
	    @Override
	    public long getOffset(){
	        // Translates the stored offset with this tag's own magic; for example, a stored 0x5234
	        // with magic 0x4000 gives 0x1234.
	        return (offset-getMagic());
	    }
	    
	    public long getMagic(){
	    	// Unboxing means a tag built with a null magic throws NullPointerException here and in
	    	// getOffset.
	    	return magic;
	    }
	    
	    
	    public long getPlainOffset(){
	    	 return offset;
	    }
	    
	    @Override
	    public Long getId(){
	    	return id;
	    }

	   
	    
	    @Override
	    public void changeValue(int type, String newValue) throws Exception{
	    	switch(type){
	    	
	    	case CompliedHalo2TagStore.TAGNUMBER_DISPLAY:
	    		break;
	    	case CompliedHalo2TagStore.TAGPATH_DISPLAY:
	    		// changing the name
	    		map.getTagStore().tagsByPath.remove(getFullPath());
	    		map.getTagStore().getTagCategory(this.type).tagsByPath.remove(path);
	    		path = newValue;
	    		map.getTagStore().tagsByPath.put(getFullPath(), this);
	    		map.getTagStore().getTagCategory(this.type).tagsByPath.put(path, this);
	    		// Both tables are rebuilt only after the new path is in both indexes, so they pick
	    		// up the renamed entry.
	    		map.getTagStore().rebuildFileTable();
	    		map.getTagStore().rebuildFileTableIndex();
	    		
	    		Fixer.fixMap(map);
	    		
	    		// The file length is taken after the rebuild and fixMap, stored in the header's
	    		// fileSize and written at 0x08, where the header constructor reads it.
	    		getMap().getMapHeader().fileSize = map.getMapHeader().raf.length();
	    		map.getMapHeader().raf.putUInt(0x08, map.getMapHeader().fileSize);
	    		break;
	    	default:
	    		break;
	    		
	    	}
	    }
	    
	    @Override
	    public String getValue(int i) {
	        switch (i) {
	            case CompliedHalo2TagStore.TAGNUMBER_DISPLAY : return String.valueOf(index);
	            case CompliedHalo2TagStore.TAGTYPE_DISPLAY:  return type;
	            case CompliedHalo2TagStore.TAGPATH_DISPLAY : return path;
	            case CompliedHalo2TagStore.TAGID_DISPLAY:  return Long.toHexString(id).toUpperCase();
	            // Shows the translated offset from getOffset, not the stored one.
	            case CompliedHalo2TagStore.TAGOFFSET_DISPLAY : return "0x" + Long.toHexString(getOffset()).toUpperCase();
	            case CompliedHalo2TagStore.TAGMETASIZE_DISPLAY : return String.valueOf(size);
	            case CompliedHalo2TagStore.TAGHEADERSIZE_DISPLAY : return String.valueOf(headerSize);
	            case CompliedHalo2TagStore.TAGMAGIC_DISPLAY : return String.valueOf(getMagic());
	            
	            default  : return "";
	        }
	    }
}
