/*
 * Base for tags that carry two extra type codes beside the primary one. It forwards index, primary
 * type, path, meta offset and size, id and owning map to TagInstance. Subclasses supply the
 * resource file, the id and the full meta size.
 */
package com.dalrolin.halo.halo1;

import com.dalrolin.halo.skeleton.TagInstance;

import java.io.RandomAccessFile;

public abstract class Halo1TagInstance extends TagInstance
{
	public String type2;
	public String type3;

	public Halo1TagInstance(int index, Halo1Map parentMap, String type1, String type2, String type3, String path, long metaOffset, int metaSize, Object id)
	{
		super(index, type1, path, metaOffset, metaSize, id, parentMap);
		this.type2 = type2;
		this.type3 = type3;
	}
	
	
	public abstract RandomAccessFile getResourceFile();
	
	public abstract Object getId();
	
	public abstract int getFullMetaSize();
	
	public String getFileName()
	{
		// Keeps the text after the last backslash and appends "." + type, so path "a\b\c" with
		// type "bitm" gives "c.bitm". A path without a backslash is used whole.
		int index = this.path.lastIndexOf("\\");
		String fileName = "";
		if (index != -1)
			fileName = this.path.substring(index +1);
		else
			fileName += this.path;
		fileName += "." + this.type;
		return fileName;
	}

}
