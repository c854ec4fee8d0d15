/*
 * Locates raw bytes as a file handle, a byte offset and a size. Subclasses report a location
 * string and a shared-map id.
 */
package com.dalrolin.halo.skeleton.raw;

import java.io.RandomAccessFile;

public abstract class RawPointer {

	RandomAccessFile raf;
	long offset;
	int size;
	
	public RawPointer(RandomAccessFile raf, long offset, int size){
		this.raf = raf;
		this.offset = offset;
		this.size = size;
	}
	
	public RandomAccessFile getFile(){
		return raf;
	}
	
	public abstract int getSharedMapAsGenericID();
	
	public abstract String getRawLocation();

	public long getRawOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}
	
	
	
	
}
