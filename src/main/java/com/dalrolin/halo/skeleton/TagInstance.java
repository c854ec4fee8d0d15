/*
 * Base for one tag in a map: its index, type, path, offset, header size and id, plus the Map that
 * opens its metadata container. Tags sort by path, ignoring case. Subclasses supply the file name,
 * value access, sizes and offset.
 */
package com.dalrolin.halo.skeleton;

import io.MetaDataContainer;

public abstract class TagInstance implements Comparable{

	public String path;
	public String type;
	public int headerSize;
	
	public Object id;
	
	public long offset;
	
	public int index;
	
	public Map map;
	
	public TagInstance(int index, String type, String path, long offset, int headerSize, Object id, Map map) {
		this.index = index;
		this.offset = offset;
		this.type = type;
		this.path = path;
		this.headerSize = headerSize;
		this.map = map;
		this.id = id;
	}
	
	public abstract Object getResourceFile();

	public abstract Map getMap();
	
	public abstract Object getId();
	
	/**
	 * Same as getDataContainer(true).
	 */
	public MetaDataContainer getDataContainer() throws Exception{
		return map.openMetaDataContainer(this, true);
	}

	public MetaDataContainer getDataContainer(boolean preMeta) throws Exception{
		return map.openMetaDataContainer(this, preMeta);
	}

	public String getPath(){
		return path;
	}
	
	public abstract String getFileName();
	
	/**
	 * Path weapons\gun and type x give weapons\gun.x.
	 */
	public String getFullPath(){
		return path + "." + type;
	}
	
	public String getType(){
		return type;
	}

	public abstract String getValue(int index);
	
	public int getHeaderSize() {
		return headerSize;
	}
	
	

	public int compareTo(Object o){
		TagInstance otherTag = (TagInstance)o;
		return path.compareToIgnoreCase(otherTag.path);
	}
	
	public abstract int getFullMetaSize();
	
	public abstract long getOffset();
	
	public abstract void changeValue(int index,String newValue) throws Exception;
	
	/**
	 * Returns the part after the last backslash, so weapons\gun gives gun. A path with no
	 * backslash comes back unchanged.
	 */
	public static String getTagName(String path){
		int slashPos = path.lastIndexOf("\\");
		if (slashPos != -1){
			path = path.substring(slashPos + 1);
			return path;

		} else {
			return path;
		}
	}
	
	public abstract String toString();
	
	
}
