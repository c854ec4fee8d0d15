package com.dalrolin.halo.halo2;

import com.dalrolin.halo.skeleton.TagInstance;

import java.io.RandomAccessFile;

/**
 * This class represents a tag on a halo 2 map.
 */
public abstract class Halo2TagInstance extends TagInstance{

	/**
	 * Create a new tag.
	 * 
	 * @param index index of this tag
	 * @param map reference to the map this tag is from
	 * @param type type of the tag
	 * @param path path of the tag (usually obtained from the .map file only)
	 * @param metaOffset offset where the tag's meta data starts
	 * @param metaSize the size of the meta data for the tag
	 * @param id internal id of this tag from the map
	 */
	public Halo2TagInstance(int index, Halo2Map map, String type, String path, long metaOffset, int metaSize, Object id) {

		// A known fixed header size wins over metaSize. For example, a bitm tag always gets 0x4C,
		// while a crea tag or an unregistered type uses metaSize.
		super(index, type, path, metaOffset, Halo2TagCategory.getHeaderSize(type) == -1 ? metaSize : Halo2TagCategory.getHeaderSize(type), id, map);

	}

	@Override
	public abstract RandomAccessFile getResourceFile();

	@Override
	public abstract Object getId();

	@Override
	public String getFileName(){

		// Only backslash separates folders. For example, a path "a\b\rifle" of type weap gives
		// "rifle.weap". A path with no backslash is used whole.
		int index = path.lastIndexOf("\\");

		String fileName = "";

		if(index != -1){

			fileName = path.substring(index + 1);

		}else{

			fileName += path;

		}

		fileName += "." + type;

		return fileName;

	}

	@Override
	public abstract int getFullMetaSize();

}
