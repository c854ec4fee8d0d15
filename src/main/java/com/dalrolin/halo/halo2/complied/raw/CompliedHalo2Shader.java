/*
 * Follows a shader tag's first bitmap reference and stores image 0 of that bitmap as mainImage,
 * returning early when the reference or the bitmap tag cannot be found.
 */
package com.dalrolin.halo.halo2.complied.raw;

import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.skeleton.raw.Shader;

import io.ReadWriter;

public class CompliedHalo2Shader extends Shader{
	
	CompliedHalo2TagInstance castedTag;
	
	public CompliedHalo2Shader(CompliedHalo2TagInstance tag) throws Exception {
		super(tag);
		this.castedTag = tag;
		
		ReadWriter readWriter = new ReadWriter(tag.getMap().raf);
		readWriter.buffer(tag.getOffset(), tag.getHeaderSize());
		
		int mainBitmapReflexive = readWriter.readBuffedInt(0xC); //12
		long mainBitmapReflexivePointer = readWriter.readBuffedUInt(0x10) - tag.getMagic();
		
		// Only a negative count or pointer ends the constructor here.
		if(mainBitmapReflexive < 0 || mainBitmapReflexivePointer < 0) return;
			
		// The first entry's tag ID sits 4 bytes in and is read straight from the file, not from
		// the header buffer.
		long id = readWriter.readUInt(mainBitmapReflexivePointer + 0x4);
		CompliedHalo2TagInstance bitmTag = tag.getMap().getTagStore().getTagInstanceByID(id);
		if(bitmTag == null) return;
		
		CompliedHalo2Bitmap bitm = new CompliedHalo2Bitmap(bitmTag);
		
		this.mainImage = bitm.getImage(0);
	}
}
