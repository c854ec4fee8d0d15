/*
 * Read-only view of a compiled map header: sizes, magic values, index offset and signature.
 */
package com.dalrolin.halo.skeleton;

public interface CompliedMapHeader {
	public long getDecompressedSize();
	
	public Long getPrimaryMagic();
	
	public Long getTagMagic();
	
	public Long getSecondaryMagic();
	
	public Long getIndexOffset();
	
	public long getSig();

}
