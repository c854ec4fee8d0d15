/*
 * Callback for extraction: reports each tag and script found, meta and raw sizes, errors, and
 * completion with the new map size.
 */
package com.dalrolin.halo.extractAndImport;

public abstract interface MapExtractListener
{
	public abstract void error(String description, Exception causingError);

	public abstract void complete(long newMapSize);

	public abstract void tagFound();

	public abstract void scriptFound();

	public abstract void metaSize(int size);

	public abstract void rawSize(int size);
}
