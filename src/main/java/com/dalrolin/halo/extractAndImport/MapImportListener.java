/*
 * Callback that receives the exception when loading a map extract fails.
 */
package com.dalrolin.halo.extractAndImport;

public interface MapImportListener
{
	public abstract void failedToLoad(Exception err);
}
