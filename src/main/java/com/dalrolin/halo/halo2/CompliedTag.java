/*
 * Declares two long getters, getMagic and getPlainOffset, that every implementing tag must supply.
 */
package com.dalrolin.halo.halo2;

public abstract interface CompliedTag {

	
	
	public long getMagic();
	public long getPlainOffset();
	
	
}
