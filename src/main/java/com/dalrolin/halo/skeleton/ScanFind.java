/*
 * Interface whose implementers return an array of key values through getKeyValues.
 */
package com.dalrolin.halo.skeleton;

public interface ScanFind {

	public abstract Object[] getKeyValues();
	
}
